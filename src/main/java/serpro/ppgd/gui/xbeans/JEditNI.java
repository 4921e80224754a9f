package serpro.ppgd.gui.xbeans;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import serpro.ppgd.negocio.NI;

/**
 * Editor de um NI. Mostra o numero no formato de CPF ou de CNPJ quando ele tem a quantidade de digitos
 * do formato, e refaz a formatacao do que foi digitado ao perder o foco.
 */
public class JEditNI extends JEditCampo {

	public JEditNI(NI ni) {
		super(ni);
		getComponenteEditor().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				exibeConteudo();
			}
		});
	}

	/**
	 * O formato dos digitos, em que cada '#' eh um digito; null quando nao ha formato para eles.
	 */
	protected String obterMascara(String digitos) {
		if (digitos.length() == 11)
			return JEditCPF.MASCARA;
		return (digitos.length() == 14) ? JEditCNPJ.MASCARA : null;
	}

	@Override
	protected String textoExibido() {
		String digitos = getInformacao().naoFormatado();
		String mascara = obterMascara(digitos);
		if (mascara == null || mascara.replace("#", "").length() + digitos.length() != mascara.length())
			return getInformacao().getConteudo();
		StringBuilder texto = new StringBuilder();
		int i = 0;
		for (char c : mascara.toCharArray()) {
			texto.append(c == '#' ? digitos.charAt(i++) : c);
		}
		return texto.toString();
	}
}
