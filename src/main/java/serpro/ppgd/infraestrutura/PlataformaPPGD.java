package serpro.ppgd.infraestrutura;

import java.beans.Beans;

import javax.swing.JFrame;

/**
 * A plataforma em que a aplicacao roda: a aplicacao entrega aqui a sua janela principal, dona dos
 * dialogos da biblioteca.
 */
public class PlataformaPPGD {

	private static PlataformaPPGD plataforma = new PlataformaPPGD();

	private JFrame janelaPrincipal;

	public static PlataformaPPGD getPlataforma() {
		return plataforma;
	}

	public JFrame getJanelaPrincipal() {
		return janelaPrincipal;
	}

	public void setJanelaPrincipal(JFrame janelaPrincipal) {
		this.janelaPrincipal = janelaPrincipal;
	}

	/**
	 * Verdadeiro apenas dentro de um editor visual de telas.
	 */
	public static boolean isEmDesign() {
		return Beans.isDesignTime();
	}
}
