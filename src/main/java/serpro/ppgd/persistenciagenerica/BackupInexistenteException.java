package serpro.ppgd.persistenciagenerica;

import serpro.ppgd.repositorio.RepositorioException;

/**
 * Nao ha backup do arquivo pedido.
 */
public class BackupInexistenteException extends RepositorioException {

	public BackupInexistenteException(String mensagem) {
		super(mensagem);
	}
}
