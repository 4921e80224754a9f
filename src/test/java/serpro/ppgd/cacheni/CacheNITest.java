/*
 * These tests exercise the CacheNI singleton, which maps NI digits to names. Editors registered on
 * a panel fill in a name when a known NI is typed, and record the NI/name pair when focus leaves.
 * importarNIs collects registered pairs from an object graph, and carregar/salvar persist the map
 * to disk. All tests share the one instance, so limpa empties the map and switches caching on
 * before each test. Focus loss is simulated by calling listeners directly, so no window or real
 * focus is needed.
 */
package serpro.ppgd.cacheni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

import serpro.ppgd.gui.xbeans.JEditAlfa;
import serpro.ppgd.gui.xbeans.JEditCNPJ;
import serpro.ppgd.gui.xbeans.JEditCPF;
import serpro.ppgd.gui.xbeans.JEditCampo;
import serpro.ppgd.gui.xbeans.JEditNI;
import serpro.ppgd.negocio.Alfa;
import serpro.ppgd.negocio.Colecao;
import serpro.ppgd.negocio.NI;
import serpro.ppgd.negocio.ObjetoNegocio;
import serpro.ppgd.negocio.util.PreferenciasGlobais;
import serpro.ppgd.negocio.util.UtilitariosArquivo;

public class CacheNITest {

	private CacheNI cache = CacheNI.getInstancia();

	@Before
	public void limpa() {
		// The map is reached directly so tests can seed it and compare it whole.
		cache.cacheNINome.clear();
		cache.setLigado(true);
	}

	/**
	 * Uma tela da aplicacao: um painel, com um painel dentro, com um editor de NI e um de nome ligados pelo
	 * cache.
	 */
	private JEditCampo[] tela(Function<NI, JEditCampo> editorNI) {
		NI ni = new NI();
		Alfa nome = new Alfa();
		cache.registrarNINome(ni, nome);
		JEditCampo[] editores = { editorNI.apply(ni), new JEditAlfa(nome) };
		JPanel interno = new JPanel();
		interno.add(editores[0]);
		interno.add(editores[1]);
		JPanel painel = new JPanel();
		painel.add(interno);
		// Registration is on the outer panel while the editors sit in a nested one, so the test
		// depends on the cache finding editors below the top level.
		cache.registrarCacheCampoNI(painel);
		return editores;
	}

	/**
	 * Delivers FOCUS_LOST synchronously to every focus listener of the inner text component,
	 * mimicking typing and tabbing out.
	 */
	private static void digitaESai(JEditCampo editor, String texto) {
		editor.getComponenteEditor().setText(texto);
		FocusEvent perdaDeFoco = new FocusEvent(editor.getComponenteEditor(), FocusEvent.FOCUS_LOST);
		for (FocusListener ouvinte : editor.getComponenteEditor().getFocusListeners())
			ouvinte.focusLost(perdaDeFoco);
	}

	@Test
	public void preencheONomePeloNIDigitado() {
		JEditCampo[] primeira = tela(JEditCPF::new);
		digitaESai(primeira[0], "12345678909");
		digitaESai(primeira[1], "ANA");
		// The masked text shows the CPF editor formats its content after focus loss.
		assertEquals("123.456.789-09", primeira[0].getComponenteEditor().getText());

		JEditCampo[] segunda = tela(JEditNI::new);
		digitaESai(segunda[0], "123.456.789-09");
		// The second screen types the masked form and still gets the name, so lookup is keyed on
		// digits only, matching the keys asserted below.
		assertEquals("ANA", segunda[1].getComponenteEditor().getText());

		JEditCampo[] empresa = tela(JEditCNPJ::new);
		digitaESai(empresa[0], "11222333000181");
		digitaESai(empresa[1], "EMPRESA");
		assertEquals("11.222.333/0001-81", empresa[0].getComponenteEditor().getText());
		// Map equality demands exactly these two entries, so no masked duplicate keys may be
		// stored.
		assertEquals(Map.of("12345678909", "ANA", "11222333000181", "EMPRESA"), cache.cacheNINome);
	}

	@Test
	public void naoGuardaNIInvalidoNemAgeDesligado() {
		JEditCampo[] editores = tela(JEditCPF::new);
		// Wrong check digits, which Validador rejects, must not be recorded.
		digitaESai(editores[0], "12345678900");
		digitaESai(editores[1], "ANA");
		assertTrue(cache.cacheNINome.isEmpty());

		cache.setLigado(false);
		digitaESai(editores[0], "12345678909");
		digitaESai(editores[1], "ANA");
		assertTrue(cache.cacheNINome.isEmpty());
		cache.cacheNINome.put("12345678909", "BIA");
		digitaESai(editores[0], "12345678909");
		// While switched off, the cache neither records nor fills: the seeded "BIA" is ignored and
		// the field keeps "ANA".
		assertEquals("ANA", editores[1].getComponenteEditor().getText());
	}

	/**
	 * The constructor registers the NI/name pair with the cache, and outra lets the test build a
	 * cycle.
	 */
	static class Pessoa extends ObjetoNegocio {
		private NI ni = new NI();
		private Alfa nome = new Alfa();
		Pessoa outra;

		Pessoa(String cpf, String nome) {
			ni.setConteudo(cpf);
			this.nome.setConteudo(nome);
			CacheNI.getInstancia().registrarNINome(ni, this.nome);
		}
	}

	/**
	 * The subclass adds a collection, so import must reach fields inherited from Pessoa and items
	 * inside Colecao.
	 */
	static class Titular extends Pessoa {
		private Colecao<Pessoa> dependentes = new Colecao<Pessoa>(Pessoa.class);

		Titular(String cpf, String nome) {
			super(cpf, nome);
		}
	}

	@Test
	public void importaNIsDaArvoreDeObjetos() {
		Titular titular = new Titular("12345678909", "ANA");
		titular.outra = new Pessoa("11144477735", "BIA");
		titular.outra.outra = titular;
		titular.dependentes.itens().add(new Pessoa("52998224725", "CAIO"));
		titular.dependentes.itens().add(new Pessoa("52998224720", "INVALIDO"));
		cache.cacheNINome.put("11144477735", "VELHA");

		// With false, the existing "VELHA" entry survives, the invalid dependant is skipped, and
		// the cycle back to titular must not loop.
		cache.importarNIs(titular, false);
		assertEquals(Map.of("12345678909", "ANA", "11144477735", "VELHA", "52998224725", "CAIO"), cache.cacheNINome);
		// With true, the entry found in the graph overwrites the existing one.
		cache.importarNIs(titular, true);
		assertEquals("BIA", cache.cacheNINome.get("11144477735"));
	}

	@Test
	public void carregaOCacheDe2017UmaVezEDepoisOArquivoNovo() throws Exception {
		// Resets the one-time legacy import flag so this test sees the import run.
		PreferenciasGlobais.putBoolean("cacheNiImportou2017", false);
		File cache2017 = new File(UtilitariosArquivo.getPathDados().replace("2018", "2017"), ".cache.properties");
		cache2017.delete();
		// A load with no legacy file, then a save/clear/load round trip, shows the map is written
		// and read back.
		cache.carregar();
		cache.cacheNINome.put("11144477735", "BIA");
		cache.salvar();
		cache.cacheNINome.clear();
		cache.carregar();
		assertEquals(Map.of("11144477735", "BIA"), cache.cacheNINome);

		cache.cacheNINome.clear();
		cache2017.getParentFile().mkdirs();
		Files.writeString(cache2017.toPath(), "12345678909=ANA\n");
		cache.carregar();
		// Only the legacy entry is present, not the saved "BIA", and the flag is set only now. So
		// the earlier load without a legacy file did not use up the one-time import.
		assertEquals(Map.of("12345678909", "ANA"), cache.cacheNINome);
		assertTrue(PreferenciasGlobais.getBoolean("cacheNiImportou2017", false));

		cache.limparCache();
		cache.cacheNINome.put("11144477735", "BIA");
		cache.salvar();
		cache.cacheNINome.clear();
		cache.carregar();
		// With the flag set, the legacy file still on disk is not read again.
		assertEquals(Map.of("11144477735", "BIA"), cache.cacheNINome);
	}
}
