package serpro.ppgd.gui.xbeans;

import serpro.ppgd.negocio.NI;

/**
 * Editor de um NI no formato de CNPJ.
 */
public class JEditCNPJ extends JEditNI {

	public static final String MASCARA = "##.###.###/####-##";

	public JEditCNPJ(NI ni) {
		super(ni);
	}

	@Override
	protected String obterMascara(String digitos) {
		return MASCARA;
	}
}
