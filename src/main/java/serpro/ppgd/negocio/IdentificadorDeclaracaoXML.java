package serpro.ppgd.negocio;

/**
 * Essa classe precisa ser implementada em separado por cada projeto
 * pois eh necessario saber quais os campos se querem serializar em Identificadores.xml
 */

public interface IdentificadorDeclaracaoXML{
	
	/**
	 * Path of the declaration's XML file; the repository uses it as the cache key and storage
	 * location.
	 */
	public String getPathArquivo();
	
}
