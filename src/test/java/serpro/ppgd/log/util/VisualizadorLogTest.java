/*
 * Drives VisualizadorLog.exibe, which shows the log file's text in a modal dialog owned by the
 * platform's main window, and clicks its Limpar and Fechar buttons. Because the dialog is modal,
 * exibe blocks, so it runs on its own thread while the test polls the frame's owned windows. A
 * missing log file must make exibe throw IOException before any dialog appears.
 */
package serpro.ppgd.log.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import serpro.ppgd.infraestrutura.PlataformaPPGD;
import serpro.ppgd.negocio.util.UtilitariosArquivo;

public class VisualizadorLogTest {

	private JFrame janela = new JFrame();

	private File arquivoLog() throws IOException {
		// Making janela the main window lets the test find the dialog through janela's owned
		// windows.
		PlataformaPPGD.getPlataforma().setJanelaPrincipal(janela);
		File log = new File(UtilitariosArquivo.getArquivoLog());
		log.getParentFile().mkdirs();
		return log;
	}

	/**
	 * Searches only direct children and clicks on the event thread, waiting until the click's
	 * effects finish.
	 */
	private static void clica(VisualizadorLog visualizador, String botao) throws Exception {
		for (java.awt.Component componente : visualizador.getComponents()) {
			if (componente instanceof JButton && botao.equals(((JButton) componente).getText()))
				SwingUtilities.invokeAndWait(((JButton) componente)::doClick);
		}
	}

	/**
	 * The timeout keeps the polling loop or a blocked exibe from hanging the build.
	 */
	@Test(timeout = 20000)
	public void exibeOLogLimpaEFecha() throws Exception {
		File log = arquivoLog();
		Files.writeString(log.toPath(), "linha 1\nlinha 2\n");
		Thread exibicao = new Thread(() -> {
			try {
				VisualizadorLog.exibe();
			} catch (IOException e) {
				// Runnable cannot throw checked exceptions.
				throw new UncheckedIOException(e);
			}
		});
		exibicao.start();
		Window[] dialogos;
		// Waits until the first owned window is showing, not merely created.
		while ((dialogos = janela.getOwnedWindows()).length == 0 || !dialogos[0].isShowing())
			Thread.sleep(50);
		assertTrue(((JDialog) dialogos[0]).isModal());
		VisualizadorLog visualizador = (VisualizadorLog) ((JDialog) dialogos[0]).getContentPane();
		assertEquals("linha 1\nlinha 2\n", visualizador.jTextArea1.getText());

		clica(visualizador, "Limpar");
		assertEquals(0, log.length());
		assertEquals("", visualizador.jTextArea1.getText());
		clica(visualizador, "Fechar");
		// exibe returns only after Fechar closes the modal dialog, so the thread must end.
		exibicao.join(5000);
		assertFalse(exibicao.isAlive());
		assertFalse(dialogos[0].isVisible());
	}

	@Test
	public void semArquivoDeLogNaoAbreDialogo() throws Exception {
		arquivoLog().delete();
		assertThrows(IOException.class, VisualizadorLog::exibe);
		assertEquals(0, janela.getOwnedWindows().length);
	}
}
