/*
 * Shows the application's log file in a read-only text area inside a modal dialog, with buttons to
 * close the dialog or empty the log. exibe reads the file into the panel before showing it.
 * Because the dialog is modal, setVisible blocks until Fechar hides the window, and Limpar
 * truncates the file on disk and clears the area.
 */
package serpro.ppgd.log.util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

import serpro.ppgd.infraestrutura.PlataformaPPGD;
import serpro.ppgd.negocio.util.UtilitariosArquivo;

public class VisualizadorLog extends javax.swing.JPanel {

	private javax.swing.JButton btnFechar;
	private javax.swing.JButton btnLimpar;
	private javax.swing.JScrollPane jScrollPane1;
	/**
	 * Filled by exibe and emptied by Limpar; it is not editable by the user.
	 */
	public javax.swing.JTextArea jTextArea1;


	/**
	 * If the log file is missing or unreadable, an IOException escapes before any dialog appears.
	 * readLine strips line terminators, so each line gets "\n" back when it is appended.
	 */
	public static void exibe() throws IOException{
		VisualizadorLog visualizador = new VisualizadorLog();

		String arqLog = UtilitariosArquivo.getArquivoLog();

		try (BufferedReader in = new BufferedReader(new FileReader(arqLog))) {
			String line= in.readLine();
			while(line != null) {
				visualizador.jTextArea1.append( line +"\n" );

				line = in.readLine();
			}
		}

		// Owned by the main window and modal, so this call returns only after the dialog is
		// hidden.
		JDialog dia = new JDialog( PlataformaPPGD.getPlataforma().getJanelaPrincipal(), "Log", true );
		dia.setLocation(400,200);
		dia.setContentPane( visualizador );
		dia.pack();
		dia.setVisible( true );
	}


	public VisualizadorLog() {
		initComponents();
	}

	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		jTextArea1 = new javax.swing.JTextArea();
		btnFechar = new javax.swing.JButton();
		btnLimpar = new javax.swing.JButton();

		jTextArea1.setEditable(false);
		jTextArea1.setColumns(20);
		jTextArea1.setRows(5);
		jScrollPane1.setViewportView(jTextArea1);

		btnFechar.setText("Fechar");
		btnFechar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnFecharActionPerformed(evt);
			}
		});

		btnLimpar.setText("Limpar");
		btnLimpar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnLimparActionPerformed(evt);
			}
		});

		// The text area stretches horizontally from a preferred width of 749 but keeps a fixed
		// height of 338. A flexible gap pushes Limpar and Fechar to the right edge.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 749, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnLimpar, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnFechar, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap())
				);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 338, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(btnFechar)
								.addComponent(btnLimpar))
						.addContainerGap())
				);

	}

	/**
	 * Hides the root window, which is the dialog, without disposing it. The root is null when the
	 * panel has not been added to any window.
	 */
	private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {
		Component lFramePai = javax.swing.SwingUtilities.getRoot( this );
		if( lFramePai != null ) {
			lFramePai.setVisible( false );
		}

	}

	/**
	 * Opening a FileWriter with append set to false truncates the log to zero length, and nothing
	 * is written. The text area is cleared only if that open succeeds; failures are just printed.
	 */
	private void btnLimparActionPerformed(java.awt.event.ActionEvent evt) {
		try {			
			String arqLog = UtilitariosArquivo.getArquivoLog();		

			try (	PrintWriter pwOb = new PrintWriter( new FileWriter( arqLog, false ), false ) ) {
				pwOb.flush();
				pwOb.close();				
				jTextArea1.setText("");
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}

	}

}
