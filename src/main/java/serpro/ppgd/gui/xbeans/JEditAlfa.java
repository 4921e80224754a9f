package serpro.ppgd.gui.xbeans;

import serpro.ppgd.negocio.Alfa;

/**
 * Editor de um texto.
 */
public class JEditAlfa extends JEditCampo {

	public JEditAlfa(Alfa alfa) {
		super(alfa);
	}
}
