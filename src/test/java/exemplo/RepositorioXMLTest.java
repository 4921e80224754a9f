/*
 * Tests RepositorioExemplo against a data folder rebuilt before each test, holding the
 * declarations of ANA and BIA. A listener records each create, open and recover event in order.
 * Every check of what was written goes through a new repository, so it reads the disk rather than
 * this repository's state.
 */
package exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import serpro.ppgd.gui.DialogoOcupado;
import serpro.ppgd.negocio.Colecao;
import serpro.ppgd.negocio.DeclaracaoComIdentificador;
import serpro.ppgd.negocio.util.UtilitariosArquivo;
import serpro.ppgd.persistenciagenerica.BackupInexistenteException;
import serpro.ppgd.persistenciagenerica.HashInvalidoException;
import serpro.ppgd.persistenciagenerica.RepositorioXMLListener;
import serpro.ppgd.repositorio.repositorioXML.RepositorioXMLException;

/**
 * O repositorio como a aplicacao do exemplo o usa, sobre uma pasta de dados vazia com as declaracoes de
 * ANA (criada pelo identificador) e de BIA (criada pela declaracao).
 */
public class RepositorioXMLTest {

	private static final String CPF_ANA = "12345678909";
	/**
	 * "111..." sorts before "123...", so BIA comes first in the sorted lists.
	 */
	private static final String CPF_BIA = "11144477735";

	private RepositorioExemplo repositorio;

	private List<String> eventos = new ArrayList<String>();

	private static IdExemplo id(String cpf, String nome) {
		IdExemplo id = new IdExemplo(cpf);
		id.nome.setConteudo(nome);
		return id;
	}

	@Before
	public void criaDeclaracoes() throws Exception {
		try (Stream<Path> arquivos = Files.walk(Paths.get(UtilitariosArquivo.getPathDados()))) {
			// Reverse path order deletes the files before their folders; a missing data folder on
			// the first run is ignored.
			arquivos.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (java.nio.file.NoSuchFileException e) {
		}
		repositorio = new RepositorioExemplo();
		repositorio.addRepositorioXMLListener(new RepositorioXMLListener() {
			public void recuperouDeclaracao(DeclaracaoComIdentificador dec) {
				eventos.add("recuperou " + repositorio.obterNumeroIdentificacao(dec.getIdentificador()));
			}
			public void abriuDeclaracao(DeclaracaoComIdentificador dec) {
				eventos.add("abriu " + repositorio.obterNumeroIdentificacao(dec.getIdentificador()));
			}
			public void criouDeclaracao(DeclaracaoComIdentificador dec) {
				eventos.add("criou " + repositorio.obterNumeroIdentificacao(dec.getIdentificador()));
			}
		});
		// The two calls cover both ways of creating a declaration, from an identifier and from a
		// whole declaration.
		repositorio.criarDeclaracao(id(CPF_ANA, "ANA"));
		repositorio.criarDeclaracao(new DeclaracaoExemplo(id(CPF_BIA, "BIA")));
	}

	/**
	 * A lista de identificadores gravada, lida por outro repositorio: "cpf nome" por item, em ordem.
	 */
	private static List<String> idsGravados() {
		List<String> ids = new ArrayList<String>();
		for (Object id : new RepositorioExemplo().getListaIdDeclaracoes().recuperarLista())
			ids.add(((IdExemplo) id).ni.naoFormatado() + " " + ((IdExemplo) id).nome.getConteudo());
		// Sorting makes the checks independent of the order of the list file.
		Collections.sort(ids);
		return ids;
	}

	private static String nomeGravado(String cpf) throws Exception {
		return ((IdExemplo) new RepositorioExemplo().recuperarDeclaracao(cpf).getIdentificador()).nome.getConteudo();
	}

	@Test
	public void criaDeclaracoesUmaVezCada() throws Exception {
		assertEquals(List.of("criou " + CPF_ANA, "criou " + CPF_BIA), eventos);
		assertEquals(List.of(CPF_BIA + " BIA", CPF_ANA + " ANA"), idsGravados());
		assertEquals("ANA", nomeGravado(CPF_ANA));
		assertEquals("BIA", nomeGravado(CPF_BIA));

		// Each duplicate CPF must be rejected and must leave the list and both files unchanged.
		assertThrows(RepositorioXMLException.class, () -> repositorio.criarDeclaracao(id(CPF_ANA, "OUTRA")));
		assertThrows(RepositorioXMLException.class,
				() -> repositorio.criarDeclaracao(new DeclaracaoExemplo(id(CPF_BIA, "OUTRA"))));
		assertEquals(List.of(CPF_BIA + " BIA", CPF_ANA + " ANA"), idsGravados());
		assertEquals("ANA", nomeGravado(CPF_ANA));
		assertEquals("BIA", nomeGravado(CPF_BIA));
		assertTrue(repositorio.existeDeclaracoes());
		repositorio.setCacheIdDeclaracao(true);
		// With the identifier cache on, two calls must return the same list object.
		assertSame(repositorio.getListaIdDeclaracoes(), repositorio.getListaIdDeclaracoes());
	}

	@Test
	public void abreERecuperaDeclaracoes() throws Exception {
		IdExemplo ana = new IdExemplo(CPF_ANA);
		repositorio.abreDeclaracao(ana);
		assertEquals("ANA", ana.nome.getConteudo());
		assertSame(ana, repositorio.getIdDeclaracaoAberto());
		assertSame(ana, repositorio.getDeclaracaoAberta().getIdentificador());
		for (Window janela : Window.getWindows())
			assertFalse(janela instanceof DialogoOcupado && janela.isDisplayable());

		DeclaracaoComIdentificador bia = repositorio.recuperarDeclaracao(CPF_BIA);
		assertSame(bia, repositorio.recuperarDeclaracao(CPF_BIA));
		// Skips the two creation events recorded in criaDeclaracoes; recovering BIA a second time
		// is expected to add no new event.
		assertEquals(List.of("abriu " + CPF_ANA, "recuperou " + CPF_BIA), eventos.subList(2, eventos.size()));
		repositorio.abreDeclaracao(bia);
		assertSame(bia, repositorio.getDeclaracaoAberta());
		repositorio.fechaDeclaracao();
		assertNull(repositorio.getDeclaracaoAberta());
		assertNull(repositorio.getIdDeclaracaoAberto());

		Path arquivo = Paths.get(bia.getIdentificador().getPathArquivo());
		// Changing the name without a new hash is expected to make the read fail with
		// HashInvalidoException.
		Files.writeString(arquivo, Files.readString(arquivo).replace(">BIA<", ">BEA<"));
		assertThrows(HashInvalidoException.class, () -> repositorio.recuperarDeclaracao(CPF_BIA));
		Files.delete(arquivo);
		// After the file is deleted, the read is expected to fail with RepositorioXMLException.
		assertThrows(RepositorioXMLException.class, () -> repositorio.recuperarDeclaracao(CPF_BIA));
	}

	@Test
	public void salvaDeclaracaoEIdentificador() throws Exception {
		DeclaracaoComIdentificador ana = repositorio.recuperarDeclaracao(CPF_ANA);
		((IdExemplo) ana.getIdentificador()).nome.setConteudo("ANA MARIA");
		repositorio.salvarDeclaracao(ana);
		IdExemplo bia = new IdExemplo(CPF_BIA);
		repositorio.abreDeclaracao(bia);
		bia.nome.setConteudo("BEATRIZ");
		repositorio.salvaDeclaracaoAberta();

		assertEquals(List.of(CPF_BIA + " BEATRIZ", CPF_ANA + " ANA MARIA"), idsGravados());
		assertEquals("ANA MARIA", nomeGravado(CPF_ANA));
		assertEquals("BEATRIZ", nomeGravado(CPF_BIA));
		// Each save is expected to add one log line, in the order the saves happened.
		assertTrue(Files.readString(Paths.get(UtilitariosArquivo.getArquivoLog()))
				.endsWith("Gravada a declaração " + CPF_ANA + "\nGravada a declaração " + CPF_BIA + "\n"));

		for (String cpf : List.of(CPF_ANA, CPF_BIA)) {
			Path arquivo = Paths.get(new IdExemplo(cpf).getPathArquivo());
			Files.delete(arquivo);
			// A folder in place of each file makes both kinds of save fail with
			// RepositorioXMLException.
			Files.createDirectory(arquivo);
		}
		assertThrows(RepositorioXMLException.class, () -> repositorio.salvarDeclaracao(ana));
		assertThrows(RepositorioXMLException.class, () -> repositorio.salvaDeclaracaoAberta());
	}

	@Test
	public void excluiDeclaracoes() throws Exception {
		File pastaAna = new File(new IdExemplo(CPF_ANA).getPathArquivo()).getParentFile();
		repositorio.excluirDeclaracao(CPF_ANA);
		// Deleting a declaration is expected to remove its whole folder, not just the file.
		assertFalse(pastaAna.exists());
		assertEquals(List.of(CPF_BIA + " BIA"), idsGravados());
		repositorio.excluirDeclaracao(new IdExemplo(CPF_BIA));
		assertFalse(new File(new IdExemplo(CPF_BIA).getPathArquivo()).exists());
		assertFalse(repositorio.existeDeclaracoes());

		repositorio.criarDeclaracao(id(CPF_ANA, "ANA"));
		repositorio.criarDeclaracao(id(CPF_BIA, "BIA"));
		// The list overload deletes both declarations in one call.
		repositorio.excluirDeclaracao(List.of(new IdExemplo(CPF_ANA), new IdExemplo(CPF_BIA)));
		assertFalse(repositorio.existeDeclaracoes());
		assertFalse(new File(new IdExemplo(CPF_ANA).getPathArquivo()).exists());
	}

	@Test
	public void restauraEExcluiBackup() throws Exception {
		IdExemplo ana = new IdExemplo(CPF_ANA);
		// The backup is taken before the name changes, so it holds the file with "ANA".
		repositorio.fazerBackup(ana);
		repositorio.abreDeclaracao(ana);
		ana.nome.setConteudo("OUTRA");
		repositorio.salvaDeclaracaoAberta();
		// Restoring by path puts the earlier file back over the one just saved with "OUTRA".
		repositorio.restaurarBackup(ana.getPathArquivo());
		DeclaracaoComIdentificador restaurada = repositorio.recuperarDeclaracao(CPF_ANA);
		// The declaration is expected to be read again from the restored file, not served from the
		// open identifier, so this is a different object holding "ANA".
		assertNotSame(ana, restaurada.getIdentificador());
		assertEquals("ANA", ((IdExemplo) restaurada.getIdentificador()).nome.getConteudo());

		repositorio.excluirBackup(ana);
		// Once the backup is deleted, both the identifier and the path overloads are expected to
		// throw BackupInexistenteException.
		assertThrows(BackupInexistenteException.class, () -> repositorio.restaurarBackup(ana));
		assertThrows(BackupInexistenteException.class, () -> repositorio.excluirBackup(ana.getPathArquivo()));
	}

	@Test
	public void reconstroiAListaDeIdsPelasPastas() throws Exception {
		Colecao<?> ids = repositorio.getListaIdDeclaracoes();
		// Removing the first identifier and saving the list leaves one declaration folder with no
		// entry in the list.
		ids.recuperarLista().remove(0);
		repositorio.salvarColecaoId(ids);
		// Rebuilding from the folders is expected to bring the missing identifier back with its
		// name.
		repositorio.verificaIdDeclaracoes();
		assertEquals(List.of(CPF_BIA + " BIA", CPF_ANA + " ANA"), idsGravados());

		// A truncated list file cannot be parsed, so existeDeclaracoes is expected to report false
		// until the list is rebuilt from the folders.
		Files.writeString(Paths.get(repositorio.obterPathXmlIdsDeclaracoes()), "<Colecao");
		assertFalse(repositorio.existeDeclaracoes());
		repositorio.verificaIdDeclaracoes();
		assertEquals(List.of(CPF_BIA + " BIA", CPF_ANA + " ANA"), idsGravados());
	}
}
