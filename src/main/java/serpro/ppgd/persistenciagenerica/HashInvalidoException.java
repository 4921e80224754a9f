package serpro.ppgd.persistenciagenerica;

import serpro.ppgd.repositorio.RepositorioException;

/**
 * O arquivo de uma declaracao nao confere com o hash gravado nele: foi alterado fora da aplicacao.
 */
public class HashInvalidoException extends RepositorioException {

	public HashInvalidoException(String mensagem) {
		super(mensagem);
	}
}
