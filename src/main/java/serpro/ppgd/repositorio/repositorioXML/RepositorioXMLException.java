package serpro.ppgd.repositorio.repositorioXML;

import serpro.ppgd.repositorio.RepositorioException;

/**
 * Falha ao ler ou gravar um arquivo XML do repositorio.
 */
public class RepositorioXMLException extends RepositorioException {

	public RepositorioXMLException(String mensagem) {
		super(mensagem);
	}
}
