package serpro.ppgd.negocio;

/**
 * Numero de identificacao: um CPF ou um CNPJ, com ou sem formatacao no conteudo.
 */
public class NI extends Informacao<NI> {

	/**
	 * Apenas os digitos, de modo que "123.456.789-09" e "12345678909" sejam o mesmo numero.
	 */
	@Override
	public String naoFormatado() {
		return conteudo.replaceAll("\\D", "");
	}
}
