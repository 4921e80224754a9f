/*
 * Shows a non-modal progress dialog, owned by the main window registered with PlataformaPPGD.
 * exibeDialogo builds and shows it, then returns it at once. The caller steps the bar with
 * atualiza, with or without a new message, and closes it with finaliza.
 */
package serpro.ppgd.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import serpro.ppgd.infraestrutura.PlataformaPPGD;

/**
 * Dialogo nao modal que mostra uma mensagem e uma barra de progresso enquanto a aplicacao trabalha.
 */
public class DialogoOcupado extends JDialog {

	/**
	 * A single space keeps the label's height before the first message.
	 */
	private JLabel lblMensagem = new JLabel(" ");

	private JProgressBar barra;

	private DialogoOcupado(int minimo, int maximo, String titulo) {
		// Not modal, so exibeDialogo returns right away and the caller keeps working.
		super(PlataformaPPGD.getPlataforma().getJanelaPrincipal(), titulo, false);
		barra = new JProgressBar(minimo, maximo);
		JPanel painel = new JPanel(new BorderLayout(0, 8));
		painel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		painel.add(lblMensagem, BorderLayout.NORTH);
		painel.add(barra, BorderLayout.CENTER);
		setContentPane(painel);
		setSize(320, 100);
		setLocationRelativeTo(getOwner());
	}

	public static DialogoOcupado exibeDialogo(int minimo, int maximo, String titulo) {
		DialogoOcupado dialogo = new DialogoOcupado(minimo, maximo, titulo);
		dialogo.setVisible(true);
		return dialogo;
	}

	/**
	 * Mostra a mensagem e avanca um passo.
	 */
	public void atualiza(String mensagem) {
		lblMensagem.setText(mensagem);
		atualiza();
	}

	public void atualiza() {
		// Each call moves one step; the bar's model keeps the value within the range.
		barra.setValue(barra.getValue() + 1);
	}

	public void finaliza() {
		dispose();
	}
}
