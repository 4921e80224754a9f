package serpro.ppgd.gui.xbeans;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import serpro.ppgd.negocio.Informacao;

/**
 * Editor de uma Informacao: um painel com um campo de texto, o componente editor. O que se digita vai
 * para a informacao a cada alteracao, antes de qualquer tratamento de perda de foco, e uma alteracao
 * feita na informacao por codigo aparece no campo.
 */
public abstract class JEditCampo extends JPanel {

	private Informacao<?> informacao;

	private JTextField campo = new JTextField(20);

	/**
	 * Evita que a copia num sentido dispare a copia no outro.
	 */
	private boolean sincronizando = false;

	protected JEditCampo(Informacao<?> informacao) {
		super(new BorderLayout());
		this.informacao = informacao;
		add(campo, BorderLayout.CENTER);
		exibeConteudo();
		informacao.addObservador(evt -> {
			if (!sincronizando)
				exibeConteudo();
		});
		campo.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				gravaTexto();
			}
			public void removeUpdate(DocumentEvent e) {
				gravaTexto();
			}
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void gravaTexto() {
		if (!sincronizando) {
			sincronizando = true;
			try {
				informacao.setConteudo(campo.getText());
			} finally {
				sincronizando = false;
			}
		}
	}

	protected void exibeConteudo() {
		sincronizando = true;
		try {
			campo.setText(textoExibido());
		} finally {
			sincronizando = false;
		}
	}

	/**
	 * Como o conteudo aparece no campo; o padrao eh o proprio conteudo.
	 */
	protected String textoExibido() {
		return informacao.getConteudo();
	}

	public Informacao<?> getInformacao() {
		return informacao;
	}

	public JTextField getComponenteEditor() {
		return campo;
	}
}
