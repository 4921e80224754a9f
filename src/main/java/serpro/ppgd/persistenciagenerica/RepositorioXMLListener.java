package serpro.ppgd.persistenciagenerica;

import serpro.ppgd.negocio.DeclaracaoComIdentificador;

/**
 * Classe com eventos que podem ser disparados durante a manipulacao das declaracoes com identificadores
 * 
 *
 */

public interface RepositorioXMLListener {
	/**
	 * Fired only after a declaration has been loaded from disk, not when it came from the cache.
	 */
	public void recuperouDeclaracao(DeclaracaoComIdentificador dec);
	public void abriuDeclaracao(DeclaracaoComIdentificador dec);
	/**
	 * Fired before the new declaration is first saved.
	 */
	public void criouDeclaracao(DeclaracaoComIdentificador dec);
}
