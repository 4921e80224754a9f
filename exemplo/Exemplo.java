/*
 * Exemplo de uma aplicacao sobre a biblioteca: uma declaracao identificada por um CPF e um nome, o seu
 * repositorio XML, e uma janela com os editores do identificador ligados pelo CacheNI, um botao que
 * grava e um que mostra o log. Os testes usam estas mesmas classes como a parte da aplicacao.
 */
package exemplo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;

import serpro.ppgd.cacheni.CacheNI;
import serpro.ppgd.gui.xbeans.JEditAlfa;
import serpro.ppgd.gui.xbeans.JEditCPF;
import serpro.ppgd.infraestrutura.PlataformaPPGD;
import serpro.ppgd.log.util.VisualizadorLog;
import serpro.ppgd.negocio.Alfa;
import serpro.ppgd.negocio.Colecao;
import serpro.ppgd.negocio.DeclaracaoComIdentificador;
import serpro.ppgd.negocio.IdentificadorDeclaracaoXML;
import serpro.ppgd.negocio.NI;
import serpro.ppgd.negocio.ObjetoNegocio;
import serpro.ppgd.negocio.util.UtilitariosArquivo;
import serpro.ppgd.persistenciagenerica.DefaultTagHandler;
import serpro.ppgd.persistenciagenerica.RepositorioXML;
import serpro.ppgd.persistenciagenerica.XMLSaxHandler;
import serpro.ppgd.repositorio.repositorioXML.RepositorioXMLException;

public class Exemplo {

	public static void main(String[] args) throws Exception {
		// Opens the declaration of the first argument, or the built-in CPF when none is given.
		String cpf = (args.length > 0) ? args[0] : "12345678909";
		JFrame janela = new JFrame("Exemplo - declaração " + cpf);
		// Set before anything else, because DialogoOcupado takes this window as the owner of its
		// dialogs.
		PlataformaPPGD.getPlataforma().setJanelaPrincipal(janela);

		RepositorioExemplo repositorio = new RepositorioExemplo();
		repositorio.verificaIdDeclaracoes();
		CacheNI.getInstancia().carregar();
		IdExemplo id = new IdExemplo(cpf);
		// Creates the declaration on the first run for this CPF, so the open below always finds a
		// file.
		if (!repositorio.existeDeclaracao(id))
			repositorio.criarDeclaracao(id);
		// Opening fills the fields of this same id, so the editors below show and change what the
		// repository holds.
		repositorio.abreDeclaracao(id);

		CacheNI.getInstancia().registrarNINome(id.ni, id.nome);
		JPanel painel = new JPanel();
		// The editors write into id.ni and id.nome as each key is typed, so Salvar writes what is
		// on screen without copying anything.
		painel.add(new JEditCPF(id.ni));
		painel.add(new JEditAlfa(id.nome));
		JButton btnSalvar = new JButton("Salvar");
		// The two saves sit in separate try blocks, so a failure to save the declaration still
		// lets the CacheNI save run.
		btnSalvar.addActionListener(evt -> {
			try {
				repositorio.salvaDeclaracaoAberta();
			} catch (RepositorioXMLException e) {
				e.printStackTrace();
			}
			try {
				CacheNI.getInstancia().salvar();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		JButton btnLog = new JButton("Log");
		btnLog.addActionListener(evt -> {
			try {
				VisualizadorLog.exibe();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		painel.add(btnSalvar);
		painel.add(btnLog);
		// Receives the panel only after both editors and both buttons are in it.
		CacheNI.getInstancia().registrarCacheCampoNI(painel);

		janela.setContentPane(painel);
		// Closing the window ends the JVM, so nothing is saved on close, only through Salvar.
		janela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		janela.pack();
		janela.setVisible(true);
	}
}

/**
 * Identificador de uma declaracao: o CPF e o nome do declarante.
 */
class IdExemplo extends ObjetoNegocio implements IdentificadorDeclaracaoXML {

	/**
	 * Both fields are created with the object and are never null.
	 */
	NI ni = new NI();
	Alfa nome = new Alfa();

	/**
	 * The no-argument constructor lets Colecao.novoItem build an empty IdExemplo when a list of
	 * identifiers is read back.
	 */
	IdExemplo() {
	}

	IdExemplo(String cpf) {
		ni.setConteudo(cpf);
	}

	public String getPathArquivo() {
		// Only the digits count, so "123.456.789-09" gives <dados>/12345678909/12345678909.xml,
		// the same path as "12345678909".
		String cpf = ni.naoFormatado();
		return UtilitariosArquivo.getPathDados() + File.separator + cpf + File.separator + cpf + ".xml";
	}
}

class DeclaracaoExemplo extends ObjetoNegocio implements DeclaracaoComIdentificador {

	/**
	 * The same identifier instance is returned on every call, so changes made to it through the
	 * editors are part of the declaration.
	 */
	private IdExemplo identificador;

	DeclaracaoExemplo(IdExemplo identificador) {
		this.identificador = identificador;
	}

	public IdExemplo getIdentificador() {
		return identificador;
	}
}

/**
 * Na reconstrucao da lista, cada CPF lido comeca um identificador, e o nome lido em seguida vai para ele.
 */
class LeitorIdExemplo extends DefaultTagHandler {

	/**
	 * Set by RepositorioExemplo.parseXml to the list being rebuilt, before any file is parsed.
	 */
	Colecao<IdExemplo> ids;

	public void startElement(String tagPath, Attributes attributes) {
	}

	public void characters(String tagPath, String text) {
	}

	public void endElement(String tagPath, String text) {
		// A ni starts a new identifier; any other tag sets the name of the most recent one, so
		// each ni must end before its nome.
		if (tagPath.endsWith("/ni"))
			ids.recuperarLista().add(new IdExemplo(text));
		else
			ids.recuperarLista().get(ids.recuperarLista().size() - 1).nome.setConteudo(text);
	}
}

@SuppressWarnings({ "rawtypes", "unchecked" })
class RepositorioExemplo extends RepositorioXML {

	static final String XPATH_IDENTIFICADOR = "/DeclaracaoExemplo/identificador/";

	protected String obterPathDados() {
		return UtilitariosArquivo.getPathDados();
	}

	protected String obterPathXmlIdsDeclaracoes() {
		return obterPathDados() + File.separator + "IdDeclaracoes.xml";
	}

	protected Colecao criarListaIdDeclaracoes() {
		// IdExemplo.class lets the collection create items through the no-argument constructor.
		return new Colecao<IdExemplo>(IdExemplo.class);
	}

	protected DeclaracaoComIdentificador instanciarDeclaracao(IdentificadorDeclaracaoXML id) {
		return new DeclaracaoExemplo((IdExemplo) id);
	}

	protected IdentificadorDeclaracaoXML obterIdentificador(Colecao idDeclaracoes, String numeroIdentificacao) {
		for (Object id : idDeclaracoes.recuperarLista()) {
			// Compares unformatted digits, so a formatted CPF matches the stored plain digits; the
			// first match wins, and null means none.
			if (obterNumeroIdentificacao((IdExemplo) id).equals(numeroIdentificacao))
				return (IdExemplo) id;
		}
		return null;
	}

	protected String obterNumeroIdentificacao(IdentificadorDeclaracaoXML id) {
		return ((IdExemplo) id).ni.naoFormatado();
	}

	protected boolean existeDeclaracao(IdentificadorDeclaracaoXML id) {
		return obterIdentificador(getListaIdDeclaracoes(), obterNumeroIdentificacao(id)) != null;
	}

	protected void removerIdentificador(Colecao idDeclaracoes, IdentificadorDeclaracaoXML id) {
		// When no identifier matches, null is passed and nothing is removed.
		idDeclaracoes.recuperarLista().remove(obterIdentificador(idDeclaracoes, obterNumeroIdentificacao(id)));
	}

	protected void copiaIdentificador(IdentificadorDeclaracaoXML from, IdentificadorDeclaracaoXML to) {
		((IdExemplo) to).ni.setConteudo(((IdExemplo) from).ni.getConteudo());
		((IdExemplo) to).nome.setConteudo(((IdExemplo) from).nome.getConteudo());
	}

	/**
	 * Registra no log cada gravacao.
	 */
	protected void antesDeSalvar(DeclaracaoComIdentificador dec) {
		// The line is appended, and the file is created if it is missing; a write failure is
		// printed and not rethrown.
		String linha = "Gravada a declaração " + obterNumeroIdentificacao(dec.getIdentificador()) + "\n";
		try {
			Files.write(Paths.get(UtilitariosArquivo.getArquivoLog()), linha.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected DefaultTagHandler obterTagHandler() {
		return new LeitorIdExemplo();
	}

	protected void parseXml(Colecao idDeclaracoesCache, SAXParser sParser, DefaultTagHandler tagHandler,
			XMLSaxHandler handler, File[] decXml) {
		((LeitorIdExemplo) tagHandler).ids = idDeclaracoesCache;
		// One handler instance serves every file, and it keeps adding to the same collection.
		handler.addTagHandler(XPATH_IDENTIFICADOR + "nome", tagHandler);
		for (File xml : decXml) {
			try {
				// A file that fails to parse is printed and skipped, and the loop goes on with the
				// next file.
				sParser.parse(xml, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected String obterExpressaoRegularNomePasta() {
		// Matches the folder names that getPathArquivo builds, eleven digits such as 12345678909.
		return "\\d{11}";
	}

	public String getXPathCopiaId() {
		return XPATH_IDENTIFICADOR + "ni";
	}
}
