package serpro.ppgd.repositorio;

/**
 * Falha ao ler ou gravar no repositorio.
 */
public class RepositorioException extends Exception {

	public RepositorioException(String mensagem) {
		super(mensagem);
	}
}
