/*
 * Keeps an in-memory map from NI values to names, filled from paired NI and Alfa fields and used
 * to fill a name automatically once a known NI is entered. registrarNINome links the two fields to
 * each other under one association key. registrarCacheCampoNI then walks a Swing container and
 * adds focus-lost listeners to the editors whose field carries that link, so leaving an NI field
 * fills the name from the map and leaving a name field stores the pair. importarNIs seeds the map
 * by reflection over business objects, and carregar and salvar move the map to and from a
 * properties file.
 */
package serpro.ppgd.cacheni;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import serpro.ppgd.gui.xbeans.JEditAlfa;
import serpro.ppgd.gui.xbeans.JEditCNPJ;
import serpro.ppgd.gui.xbeans.JEditCPF;
import serpro.ppgd.gui.xbeans.JEditCampo;
import serpro.ppgd.gui.xbeans.JEditNI;
import serpro.ppgd.negocio.Alfa;
import serpro.ppgd.negocio.Colecao;
import serpro.ppgd.negocio.Informacao;
import serpro.ppgd.negocio.NI;
import serpro.ppgd.negocio.ObjetoNegocio;
import serpro.ppgd.negocio.util.PreferenciasGlobais;
import serpro.ppgd.negocio.util.UtilitariosArquivo;
import serpro.ppgd.negocio.util.Validador;

public class CacheNI {

	/**
	 * Association key set on both sides of a pair; the editor binders and importarNIs only act on
	 * fields that carry it.
	 */
	public static final String TIPO_ASSOCIACAO_CACHE = "CancheNI";

	private static final String ARQ_PERSISTENCIA_CACHE_ANTIGO = UtilitariosArquivo.getPathDados() 
	        + File.separator + ".cache.properties";

	private static final String ARQ_PERSISTENCIA_CACHE = UtilitariosArquivo.getPathConfiguracoesRFB()
			+ File.separator + ".cacheni.properties";

	/**
	 * Single shared instance, created eagerly when the class loads.
	 */
	private static CacheNI instancia = new CacheNI();

	/**
	 * Keys are NI.naoFormatado() text and values are Alfa.naoFormatado() text, so formatting
	 * differences never create duplicate entries.
	 */
	protected HashMap<String, String> cacheNINome;

	/**
	 * When false, both focus-lost handlers do nothing; importarNIs, carregar and salvar ignore
	 * this flag.
	 */
	protected boolean ligado = true;
	
	private CacheNI(){
		cacheNINome = new HashMap<String, String>();
	}
	
	public static CacheNI getInstancia(){
		return instancia;
	}
	
	/**
	 * Links the fields in both directions so either handler can reach its partner. Call it before
	 * the bind methods, which check the association only at bind time.
	 */
	public void registrarNINome(NI aNi, Alfa aNome){
		aNi.setInformacaoAssociada(TIPO_ASSOCIACAO_CACHE, aNome);
		aNome.setInformacaoAssociada(TIPO_ASSOCIACAO_CACHE, aNi);
	}
	
	/**
	 * A lookup wins over storing. If the NI key is already cached, the name field is overwritten
	 * with the cached name. Otherwise the current name is stored, but only when validarNI returns
	 * null (valid) and the name is not empty. For example, with key "X" cached as "ANA", leaving
	 * the NI field sets the name to "ANA" even if something else was typed.
	 */
	private void processaAlteracaoNI(NI niObservado){
		if(isLigado() && !niObservado.isVazio()){
			Alfa alfaAssociado = (Alfa)niObservado.getInformacaoAssociada(TIPO_ASSOCIACAO_CACHE);
			if(alfaAssociado != null){
				String chave = niObservado.naoFormatado();
				String strNome = cacheNINome.get(chave);
				if(strNome != null){
					alfaAssociado.setConteudo(strNome);
				} else {
					boolean ehValido = (Validador.validarNI(chave) == null);
					if(ehValido && !alfaAssociado.isVazio())
						cacheNINome.put(chave, alfaAssociado.naoFormatado());
				}
			}
		}
	}

	/**
	 * Unlike the NI path, this always overwrites the entry for a valid, non-empty NI, so an edited
	 * name replaces the old cached one.
	 */
	private void processaAlteracaoNome(Alfa nomeObservado){
		if(isLigado() && !nomeObservado.isVazio()){
			NI niAssociado = (NI)nomeObservado.getInformacaoAssociada(TIPO_ASSOCIACAO_CACHE);
			if(niAssociado != null && !niAssociado.isVazio()){
				String chave = niAssociado.naoFormatado();
				boolean ehValido = (Validador.validarNI(chave) == null);
				if(ehValido)
					cacheNINome.put(chave, nomeObservado.naoFormatado());
			}
		}
	}	
	
	/**
	 * A null editor, a non-NI field, or a field with no association at this moment is ignored, and
	 * no listener is added.
	 */
	public void bindEditCampoNI(JEditCampo edit){
		final Informacao<?> infoNI;
		if(edit == null)
			return;
		infoNI = edit.getInformacao();
		if(infoNI != null && infoNI instanceof NI 
				&& infoNI.getInformacaoAssociada(TIPO_ASSOCIACAO_CACHE) != null){
			edit.getComponenteEditor().addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					processaAlteracaoNI((NI)infoNI);
				}
			});
		}
	}

	public void bindEditCampoAlfa(JEditCampo edit){
		final Informacao<?> infoNome;
		if(edit == null)
			return;
		infoNome = edit.getInformacao();
		if(infoNome != null && infoNome instanceof Alfa 
				&& infoNome.getInformacaoAssociada(TIPO_ASSOCIACAO_CACHE) != null){
			edit.getComponenteEditor().addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					processaAlteracaoNome((Alfa)infoNome);
				}
			});
		}
	}

	/**
	 * JEditCampo instances are bound but never descended into, while other containers are searched
	 * recursively. The CPF, CNPJ and NI editors are tested before JEditAlfa, and non-container
	 * components are skipped.
	 */
	public void registrarCacheCampoNI(Container painel){
		for (Component component : painel.getComponents()) {
			if(component instanceof Container){
				if(component instanceof JEditCampo){
					if(component instanceof JEditCPF){
						bindEditCampoNI((JEditCPF )component);
					} else if(component instanceof JEditCNPJ){
						bindEditCampoNI((JEditCNPJ )component);
					} else if(component instanceof JEditNI){
						bindEditCampoNI((JEditNI )component);
					} else if(component instanceof JEditAlfa){
						bindEditCampoAlfa((JEditAlfa )component);
					} 
				} else {
					registrarCacheCampoNI((Container)component);
				}
			}
		}
	}

	/**
	 * Forces access so private fields can be read, then restores the previous flag. If the read
	 * fails, it returns null, and the caller treats the field as absent.
	 */
	private Object getObjectField(Field field, Object obj){
		Object ret = null;
		boolean acessivel = field.isAccessible();
		field.setAccessible(true);
		try {
			ret = field.get(obj);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		field.setAccessible(acessivel);
		return ret;
	}
	
	/**
	 * Exceptions are printed and swallowed, so a failure midway keeps the entries already added.
	 */
	public void importarNIs(ObjetoNegocio obj, boolean atualizacaoCacheHabilitada){
		try {
			importarNIs(null, obj, atualizacaoCacheHabilitada);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * objetos is the set of visited objects, which stops cycles and repeated visits to shared
	 * objects. Declared fields are scanned up the whole class hierarchy: ObjetoNegocio fields are
	 * walked recursively, and NI fields with a non-empty associated Alfa are cached. Items of a
	 * Colecao are walked afterwards.
	 */
	protected void importarNIs(Set<ObjetoNegocio> objetos, ObjetoNegocio obj, boolean atualizacaoCacheHabilitada) throws Exception {
		if(objetos == null)
			objetos = new HashSet<ObjetoNegocio>();
		if(obj != null && !objetos.contains(obj)){
			objetos.add(obj);
			for (Class<?> objClass = obj.getClass(); objClass != null; objClass = objClass.getSuperclass()) {
				Field[] fields = objClass.getDeclaredFields();
				for (Field field : fields) {
					if(ObjetoNegocio.class.isAssignableFrom(field.getType())){
						importarNIs(objetos, (ObjetoNegocio)getObjectField(field, obj), atualizacaoCacheHabilitada);
					} else if(NI.class.isAssignableFrom(field.getType())){
						NI ni = (NI )getObjectField(field, obj);
						Informacao<?> nome;
						if(ni != null 
							&& Validador.validarNI(ni.naoFormatado()) == null
							&& (!cacheNINome.containsKey(ni.naoFormatado()) || atualizacaoCacheHabilitada)){
							nome= ni.getInformacaoAssociada(TIPO_ASSOCIACAO_CACHE);
							if(nome != null && nome instanceof Alfa && !nome.isVazio()){
								cacheNINome.put(ni.naoFormatado(), nome.naoFormatado());
							}
						}
					}
				}
			}
			if(obj instanceof Colecao<?>){
				@SuppressWarnings("unchecked")
				List<ObjetoNegocio> itens = ((Colecao<ObjetoNegocio>)obj).itens();
				for (ObjetoNegocio item : itens) {
					importarNIs(objetos, item, atualizacaoCacheHabilitada);
				}
			}
		}
	}

	public boolean isLigado() {
		return ligado;
	}

	public void setLigado(boolean ligado) {
		this.ligado = ligado;
	}

	/**
	 * Writes the whole map, replacing any earlier file content.
	 */
	public void salvar() throws IOException{
		Properties properties = new Properties();
		properties.putAll(cacheNINome);
		try (FileOutputStream saida = new FileOutputStream(ARQ_PERSISTENCIA_CACHE)) {
			properties.store(saida, null);
		}
	}

	/**
	 * Creates the configuration directory first. Loaded entries are merged into the map, which is
	 * not cleared.
	 */
	public void carregar() throws IOException{
		Files.createDirectories(Paths.get(UtilitariosArquivo.getPathConfiguracoesRFB()));
		File filePersistenciaCache = new File(ARQ_PERSISTENCIA_CACHE);
		
		// Importar caso exista um arquivo da ano base 2017
		String arqAnoAnterior = ARQ_PERSISTENCIA_CACHE_ANTIGO.replaceAll("2018", "2017");
		File fileExercicio2017 = new File(arqAnoAnterior);

		// CacheNiImportou2017 = false
		// Without a legacy file there is nothing to import, so the new file is read as after an import.
		boolean importou2017 = PreferenciasGlobais.getBoolean("cacheNiImportou2017", false)
				|| !fileExercicio2017.exists();
		
		// The new file is read only when the global import flag is set or there is no legacy file.
		// Until then, the legacy file is tried on every call, even if the new file exists.
		if (filePersistenciaCache.exists() && importou2017) {
			Properties properties = new Properties();
			try (FileInputStream entrada = new FileInputStream(filePersistenciaCache)) {
				properties.load(entrada);
			}
			for (String key : properties.stringPropertyNames()) {
				cacheNINome.put(key, properties.get(key).toString());
			}
		} else {
			if (fileExercicio2017.exists()) {
				System.out.println(">> Foi encontrado um arquivo de CacheNI de 2017. Importando ele para o novo arquivo de Cache...");
				Properties properties = new Properties();
				try (FileInputStream entrada = new FileInputStream(fileExercicio2017)) {
					properties.load(entrada);
				}
				for (String key : properties.stringPropertyNames()) {
					cacheNINome.put(key, properties.get(key).toString());
				}
				
				// Setting the flag makes later calls read the new file, which exists only after
				// salvar or limparCache has written it.
				PreferenciasGlobais.putBoolean("cacheNiImportou2017", true);								
				System.out.println(">> Importou o Cache de 2017.");
			}
		}
	}

	/**
	 * Empties memory first, then overwrites the file with an empty property set.
	 */
	public void limparCache() throws IOException {
		Properties properties = new Properties();
		cacheNINome.clear();
		properties.putAll(cacheNINome);
		try (FileOutputStream saida = new FileOutputStream(ARQ_PERSISTENCIA_CACHE)) {
			properties.store(saida, null);
		}
	}

}
