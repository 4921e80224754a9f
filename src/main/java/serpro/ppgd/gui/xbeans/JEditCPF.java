package serpro.ppgd.gui.xbeans;

import serpro.ppgd.negocio.NI;

/**
 * Editor de um NI no formato de CPF.
 */
public class JEditCPF extends JEditNI {

	public static final String MASCARA = "###.###.###-##";

	public JEditCPF(NI ni) {
		super(ni);
	}

	@Override
	protected String obterMascara(String digitos) {
		return MASCARA;
	}
}
