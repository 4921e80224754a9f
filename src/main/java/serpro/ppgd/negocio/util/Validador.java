package serpro.ppgd.negocio.util;

/**
 * Regras de validacao dos campos de negocio.
 */
public class Validador {

	/**
	 * Retorna null quando o NI tem os 11 digitos de um CPF ou os 14 de um CNPJ com os digitos
	 * verificadores certos; senao, a mensagem do erro. Numeros de um so digito repetido sao invalidos.
	 */
	public static String validarNI(String ni) {
		if (ni == null || !ni.matches("\\d{11}|\\d{14}"))
			return "O NI deve ter 11 (CPF) ou 14 (CNPJ) dígitos.";
		// Os pesos crescem da direita a partir de 2: ate 11 no CPF, e voltam a 2 depois do 9 no CNPJ.
		int pesoMaximo = (ni.length() == 11) ? 11 : 9;
		if (ni.chars().distinct().count() == 1 || !confereDigito(ni, ni.length() - 2, pesoMaximo)
				|| !confereDigito(ni, ni.length() - 1, pesoMaximo))
			return "NI inválido.";
		return null;
	}

	/**
	 * Confere o digito da posicao pos, calculado pelo modulo 11 dos digitos que vem antes dele.
	 */
	private static boolean confereDigito(String ni, int pos, int pesoMaximo) {
		int soma = 0;
		for (int i = 0; i < pos; i++) {
			soma += (ni.charAt(pos - 1 - i) - '0') * (2 + i % (pesoMaximo - 1));
		}
		int digito = 11 - soma % 11;
		return (digito >= 10 ? 0 : digito) == ni.charAt(pos) - '0';
	}
}
