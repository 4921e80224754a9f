package serpro.ppgd.persistenciagenerica;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import serpro.ppgd.gui.DialogoOcupado;
import serpro.ppgd.infraestrutura.PlataformaPPGD;
import serpro.ppgd.negocio.Colecao;
import serpro.ppgd.negocio.DeclaracaoComIdentificador;
import serpro.ppgd.negocio.IdentificadorDeclaracaoXML;
import serpro.ppgd.negocio.ObjetoNegocio;
import serpro.ppgd.negocio.util.UtilitariosArquivo;
import serpro.ppgd.repositorio.repositorioXML.RepositorioXMLException;

/**
 * Classe responsavel por manipular repositorio de declaracoes com identificadores (de lista)
 * 
 *
 */
public abstract class RepositorioXML{
	
	private ArrayList<RepositorioXMLListener> listeners = new ArrayList<RepositorioXMLListener>();
	private IdentificadorDeclaracaoXML identificadorDeclaracao=null;
	private DeclaracaoComIdentificador declaracao=null;
	private Colecao listaIdDeclaracoesCache=null;
	/**
	 * When false, every call to getListaIdDeclaracoes rereads the ids file instead of using
	 * listaIdDeclaracoesCache.
	 */
	private boolean cacheIdDeclaracao=false;
	/**
	 * Ids and declarations use separate repositories, so their caches are cleared independently in
	 * fechaDeclaracao.
	 */
	private RepositorioXMLDefault repositorioIds = new RepositorioXMLDefault(); //Serah utilizado no tratamento de arquivos de IDs
	private RepositorioXMLDefault repositorioDeclaracoes = new RepositorioXMLDefault();

	/**
	 * Carrega a lista de identificadores de declaracoes ao criar o repositorio
	 */
	public RepositorioXML(){
		// Runs subclass hooks such as obterPathDados from the superclass constructor, before
		// subclass fields are initialized.
		carregaIdDeclaracoes();
	}

	/**
	 * diretorioDados sera o caminho completo...onde serah demonstrado onde serao salvos os dados especificos de cada aplicacao
	 */
	protected abstract String obterPathDados();
	
	/**
	 * Caminho do arquivo onde sera armazenada a lista de identificadores de cada aplicacao
	 */
	protected abstract String obterPathXmlIdsDeclaracoes();

	/**
	 * Retorna uma Instancia de Colecao que serah utilizada para armazenar a lista de Identificadores de Declarações
	 */
	protected abstract Colecao criarListaIdDeclaracoes();
	
	/**
	 * Retorna uma instancia da declaracao em questao, quando esse metodo for chamado
	 */
	protected abstract DeclaracaoComIdentificador instanciarDeclaracao(IdentificadorDeclaracaoXML id);

	/**
	 * Podemos Obter o Identificador a partir da chave primaria que a aplicacao utiliza
	 */
	protected abstract IdentificadorDeclaracaoXML obterIdentificador(Colecao idDeclaracoes, String numeroIdentificacao);

	/**
	 * Metodo que retorna o numero de identificacao a partir do Identificador
	 */
	protected abstract String obterNumeroIdentificacao(IdentificadorDeclaracaoXML id);
	
	/**
	 * Verifica se uma declaração existe...
	 */
	protected abstract boolean existeDeclaracao(IdentificadorDeclaracaoXML id);
	
	/**
	 *  Remove uma instancia de Id de uma colecao de IDs de declaracoes
	 */
	protected abstract void removerIdentificador(Colecao idDeclaracoes, IdentificadorDeclaracaoXML id);
	
	/**
	 *  Efetua a copia de uma instancia de Id em uma outra dentro da mesma colecao de IDs de declaracoes
	 */
	protected abstract void copiaIdentificador(IdentificadorDeclaracaoXML from, IdentificadorDeclaracaoXML to);
	
	/**
	 *  Tratamento da declaracao executado antes de ela ser salva
	 */
	protected abstract void antesDeSalvar(DeclaracaoComIdentificador dec);
	
	/**
	 *  Instancia o tratador de TAGs especifico para sua aplicacao
	 */
	protected abstract DefaultTagHandler obterTagHandler();

	/**
	 *  Efetua o parsing dos XMLs de declaracao, preenchendo a colecao de identificadores
	 */
	protected abstract void parseXml(Colecao idDeclaracoesCache, SAXParser sParser, DefaultTagHandler tagHandler, XMLSaxHandler handler, File[] decXml);
	
	/**
	 * Obtem a Expressao Regular com o Pattern que irah filtrar os nomes dos diretorios no AppData, dentro do diretorio de Dados
	 */
	protected abstract String obterExpressaoRegularNomePasta();


	/**
	 * Metodo que vai retornar a lista de Objetos IdentificadorDeclaracao
	 * Esse metodo cria uma nova instancia de Colecao que serah carregada com a Colecao de identificadores
	 */
	private Colecao carregaIdDeclaracoes(){
		// In design mode an empty list is returned without touching the disk, and the cache field
		// is left unchanged.
		if( PlataformaPPGD.isEmDesign() )
			return criarListaIdDeclaracoes();

		try{		
			testaDiretorioDados();
			// Sets the cache field even when caching is off, so a reload replaces the previous
			// list.
			listaIdDeclaracoesCache = criarListaIdDeclaracoes();
			repositorioIds.preencheObjeto(listaIdDeclaracoesCache, obterPathXmlIdsDeclaracoes(),true);
			return listaIdDeclaracoesCache;
		}catch(Exception e){
			e.printStackTrace();
		}
		// On any failure the result is an empty list, which verificaIdDeclaracoes rebuilds from the
		// declaration folders.
		return criarListaIdDeclaracoes();
	}
	
	/**
	 * Dispara eventos RecuperouDeclaracao para os interessados...
	 */
	private void fireRecuperouDeclaracao(DeclaracaoComIdentificador dec){
		for (RepositorioXMLListener listener : listeners) {
			listener.recuperouDeclaracao(dec);
		}
	}
	
	
	/**
	 * Dispara eventos AbriuDeclaracao para os interessados...
	 */
	private void fireAbriuDeclaracao(DeclaracaoComIdentificador dec){
		for (RepositorioXMLListener listener : listeners) {
			listener.abriuDeclaracao(dec);
		}
	}
	
	/**
	 * Dispara eventos CriouDeclaracao para os interessados...
	 */
	private void fireCriouDeclaracao(DeclaracaoComIdentificador dec){
		for (RepositorioXMLListener listener : listeners) {
			listener.criouDeclaracao(dec);
		}
	}
	
	/**
	 * Adiciona um Listeners para ser notificado ao receber Eventos de algum outro objeto
	 * @param aListener
	 */
	public void addRepositorioXMLListener(RepositorioXMLListener aListener) {
		listeners.add(aListener);
	}	
	
	/**
	 * Retorna Listeners Cadastrados
	 * @return
	 */
	public ArrayList<RepositorioXMLListener> getListeners() {
		return listeners;
	}
		
	/**
	 * Cria o diretorio de dados da aplicacao caso ele ainda nao exista
	 */
	public void testaDiretorioDados(){
		String diretorioDadosApp = obterPathDados();
		File flDados =  new File(diretorioDadosApp); 
		if(!flDados.exists()) flDados.mkdirs();
	}
	
	protected void removerIdentificadores(Colecao colecaoIdentificadores, List<IdentificadorDeclaracaoXML> listaIdentificadoresDeclaracao) {
		for(IdentificadorDeclaracaoXML idDec : listaIdentificadoresDeclaracao){
			removerIdentificador(colecaoIdentificadores, idDec);
		}
	}

	/**
	 * Metodo que vai referenciar um novo objeto de declaracao baseado no Id dessa declaracao
	 */
	public DeclaracaoComIdentificador recuperarDeclaracao(String numeroDocumento) throws RepositorioXMLException, HashInvalidoException{
		// If the number is not found, idAtual may be null and the next line then throws a
		// NullPointerException.
		IdentificadorDeclaracaoXML idAtual = obterIdentificador(getListaIdDeclaracoes(), numeroDocumento);
		DeclaracaoComIdentificador dec = null;
		if (repositorioDeclaracoes.temObjetoNegocioEmCache(idAtual.getPathArquivo())) 
			dec = (DeclaracaoComIdentificador) repositorioDeclaracoes.getObjeto(idAtual.getPathArquivo());
		else {
			dec = instanciarDeclaracao(idAtual);
			// A null result means no data was loaded, and listeners are notified only for
			// declarations actually read from disk.
			if( repositorioDeclaracoes.preencheObjeto((ObjetoNegocio)dec, idAtual.getPathArquivo(),false) == null)
				throw new RepositorioXMLException("A declaração solicitada nao existe");
			fireRecuperouDeclaracao(dec);
		}
		return dec;
	}
	
	/**
	 * Reconstroi a lista de identificadores quando ela nao corresponde as pastas de declaracoes existentes
	 */
	public void verificaIdDeclaracoes(){
		//Primeiro, testar se os dados na memoria estah com o numero idêntico...
                Colecao colIds = getListaIdDeclaracoes();
		// The directory is created first so that listing it below returns an array rather than
		// failing on a missing folder.
		testaDiretorioDados();
		String[] decs = null;
		try{
			String pathDados = obterPathDados();
			File dados = new File(pathDados);
			decs = dados.list(new FilenameFilter() {
		            public boolean accept(File dir, String name) {
					return name.matches(obterExpressaoRegularNomePasta());//Esse pattern pode ficar de acordo com a aplicacao
		                }
		            });		
		}catch(Exception e){
			return;
		}

		// The list is rebuilt only when the counts differ, for example 3 ids against 4 matching
		// folders; the same count with different entries goes undetected.
		if( (colIds == null) || (decs != null && (colIds.recuperarLista().size() != decs.length) ) ){

			colIds = restaurarListaIdDeclaracoes(colIds, decs);
			
			try {
				salvarColecaoId(colIds);
			} catch (RepositorioXMLException e) {
			} //nao precisa transferir pra quem te chamou...
		}
	}

	/**
	 * Caminho (XPath) do identificador dentro do XML de cada declaracao
	 * @return
	 */
	public abstract String getXPathCopiaId();

	/**
	 * Tenta reconstruir Manualmente a IdDeclaracoes (isso poderia ser usado se realmente ela fosse corrompida)
	 * @param colIds
	 * @param decs
	 * @return a lista reconstruida, nova quando colIds eh null
	 */
	private Colecao restaurarListaIdDeclaracoes(Colecao colIds, String[] decs) {
		// Clearing the list in place keeps the cached Colecao instance valid for holders of the
		// reference.
		if( colIds ==null) colIds = criarListaIdDeclaracoes();
		else colIds.recuperarLista().clear();
		DefaultTagHandler tagHandler = obterTagHandler();

		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Turning off external entities stops declaration files from pulling in outside
			// resources while parsing.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sParser = spf.newSAXParser();
			XMLSaxHandler handler = new XMLSaxHandler();
			// The id XPath is registered in lowercase because XMLSaxHandler lowercases the paths
			// it builds.
			handler.addTagHandler(getXPathCopiaId(), tagHandler);
			
			String pathDados = obterPathDados();
			// Callers reach here only when decs is non-null or colIds is null; a null decs would
			// throw a NullPointerException here.
			for(int i=0;i<decs.length;i++){
				File dirDec = new File( pathDados + File.separator + decs[i]);
				if(dirDec.isDirectory()){
					try{
						File[] decXml = dirDec.listFiles(new FileFilter() {

					    	@Override
					    	public boolean accept(File pathname) {
						     // Only files named after the folder pattern plus ".xml" are parsed,
						     // which skips backups and other files.
						     return pathname.isFile() && pathname.getName().matches( obterExpressaoRegularNomePasta() + "\\.xml");
						   }
					  });
						if(decXml != null && decXml.length > 0)
						{
							parseXml(colIds, sParser, tagHandler, handler, decXml);
						}
					}catch(Exception e){
					}
					
					
				}//ENDIF
			}//ENDFOR Cada elemento
		}catch(ParserConfigurationException ex){
		}catch(SAXException ex){
		}
		return colIds;
	}
	
	public void salvarDeclaracao(DeclaracaoComIdentificador dec) throws RepositorioXMLException {
		Colecao colIds = getListaIdDeclaracoes();
		IdentificadorDeclaracaoXML idAtual = dec.getIdentificador();
		String numeroDocumento = obterNumeroIdentificacao(idAtual);
		IdentificadorDeclaracaoXML item = obterIdentificador(colIds, numeroDocumento);
		// The values are copied into the existing list entry so the saved ids file matches the
		// declaration; this assumes the number is already in the list.
		copiaIdentificador(idAtual, item);
		// The ids file is written before the declaration, so if the declaration save fails,
		// the ids file has already changed.
		salvarColecaoId(colIds);
		antesDeSalvar(dec);
		repositorioDeclaracoes.salvar((ObjetoNegocio)dec, idAtual.getPathArquivo());
	}
	
	public void salvarColecaoId(Colecao colIds) throws RepositorioXMLException{
		repositorioIds.salvar(colIds, obterPathXmlIdsDeclaracoes());		
	}
		
	public void abreDeclaracao(IdentificadorDeclaracaoXML id) throws RepositorioXMLException, HashInvalidoException{
		identificadorDeclaracao = id;
		if (repositorioDeclaracoes.temObjetoNegocioEmCache(id.getPathArquivo()))
			declaracao = (DeclaracaoComIdentificador) repositorioDeclaracoes.getObjeto(id.getPathArquivo());
		else{
            // Four progress steps, one for each atualiza call after the initial message.
            DialogoOcupado diaOcupado = DialogoOcupado.exibeDialogo(0, 4, "Aguarde...");
            try {
                diaOcupado.atualiza("Abrindo declaração...");
                declaracao = instanciarDeclaracao(identificadorDeclaracao);
                diaOcupado.atualiza();
                if( repositorioDeclaracoes.preencheObjeto((ObjetoNegocio)declaracao, id.getPathArquivo(), false) == null){
                    declaracao = null;
                    identificadorDeclaracao = null;
                    throw new RepositorioXMLException("A declaração solicitada nao existe");
                }
                diaOcupado.atualiza();
                fireAbriuDeclaracao(declaracao);
                diaOcupado.atualiza();
            } finally {
                // The dialog is closed even when loading or a listener throws.
                diaOcupado.finaliza();
            }
		}
	}
	
	/**
	 * Registers an in-memory declaration as open without reading it from disk or notifying
	 * listeners.
	 */
	public void abreDeclaracao(DeclaracaoComIdentificador dec){
		identificadorDeclaracao = dec.getIdentificador();
		declaracao = dec;
	}

	
       /**
        * Se o cache estiver ativo, retorna a lista de Id do cache
        * Senao retorna a lista de Id recarregada do arquivo...
        * @return
        */
	public Colecao getListaIdDeclaracoes(){
	    if(isCacheIdDeclaracao()) return listaIdDeclaracoesCache;
	    return carregaIdDeclaracoes();
	}
			
	public void criarDeclaracao(IdentificadorDeclaracaoXML id) throws RepositorioXMLException{
		try{
			testaDiretorioDados();

			// This exception reaches the caller through the catch below, and nothing is written.
			if(existeDeclaracao(id)) throw new Exception("Declaração já existe.");
			Colecao colIds = getListaIdDeclaracoes();
			colIds.recuperarLista().add((ObjetoNegocio)id);
			repositorioIds.salvar(colIds, obterPathXmlIdsDeclaracoes());
			identificadorDeclaracao = id;//o id vem setado... (como getIdentificador)
			DeclaracaoComIdentificador dec = instanciarDeclaracao(identificadorDeclaracao);			
			// Listeners run before the first save, so changes they make to dec are included in the
			// file.
			fireCriouDeclaracao(dec);
			repositorioDeclaracoes.salvar((ObjetoNegocio)dec, id.getPathArquivo());
		}catch(Exception e){
			throw new RepositorioXMLException(e.getMessage());
		}
	}
	
	/**
	 * Insere a declaração, indicando ao core que todos od dados do dec serão utilizados para gravação
	 * @param dec
	 */
	public void criarDeclaracao(DeclaracaoComIdentificador dec) throws RepositorioXMLException{
		try{
			testaDiretorioDados();

			IdentificadorDeclaracaoXML id = dec.getIdentificador();
			if(existeDeclaracao(id)) throw new Exception("Declaração já existe.");
			Colecao colIds = getListaIdDeclaracoes();
			colIds.recuperarLista().add((ObjetoNegocio)id);
			repositorioIds.salvar(colIds, obterPathXmlIdsDeclaracoes());
			identificadorDeclaracao = id;//o id vem setado... (como getIdentificador)
			// The caller's instance is saved as it is, with no new declaration instantiated.
			fireCriouDeclaracao(dec);
			repositorioDeclaracoes.salvar((ObjetoNegocio)dec, id.getPathArquivo());
		}catch(Exception e){
			throw new RepositorioXMLException(e.getMessage());
		}
	}

	/**
	 * Efetua Backup da Declaração baseado no seu identificador
	 */
	public void fazerBackup(IdentificadorDeclaracaoXML id) {
		repositorioDeclaracoes.fazerBackup(id.getPathArquivo());
	}

	/**
	 * Efetua Backup da Declaração baseado no seu ID de pathArquivo
	 */
	public void fazerBackup(String pathArquivo) {
		repositorioDeclaracoes.fazerBackup(pathArquivo);
	}
	
	/**
	 * Restaura o Backup da Declaração baseado no seu identificador
	 */
	public void restaurarBackup(IdentificadorDeclaracaoXML id) throws BackupInexistenteException {
		repositorioDeclaracoes.restaurarBackup(id.getPathArquivo());
	}
	
	/**
	 * Efetua a restauração do Backup da Declaração baseado no seu ID de pathArquivo
	 */
	public void restaurarBackup(String pathArquivo) throws BackupInexistenteException {
		repositorioDeclaracoes.restaurarBackup(pathArquivo);
	}

	/**
	 * Excluir backup da Declaração baseado no seu identificador
	 */
	public void excluirBackup(IdentificadorDeclaracaoXML id) throws BackupInexistenteException {
		repositorioDeclaracoes.excluirBackup(id.getPathArquivo());
	}

	/**
	 * Excluir backup da Declaração baseado no seu ID de pathArquivo
	 */
	public void excluirBackup(String pathArquivo) throws BackupInexistenteException {
		repositorioDeclaracoes.excluirBackup(pathArquivo);
	}


	public void excluirDeclaracao(String numeroDocumento){
		try{
			testaDiretorioDados();
			Colecao colIds = getListaIdDeclaracoes();
			IdentificadorDeclaracaoXML id = obterIdentificador(colIds, numeroDocumento);
			removerIdentificador(colIds, id);
			repositorioIds.salvar(colIds, obterPathXmlIdsDeclaracoes());
			// The directory is captured before excluir so that the now-empty declaration folder
			// can also be removed; File.delete does nothing if the folder is not empty.
			String dir = UtilitariosArquivo.extraiPath(id.getPathArquivo());
			repositorioDeclaracoes.excluir(id.getPathArquivo());
			new File(dir).delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Metodo para excluir apenas baseado em um objeto de Identificador
	 * @param id
	 */
	public void excluirDeclaracao(IdentificadorDeclaracaoXML id){
		try{
			
			testaDiretorioDados();
			Colecao colIds = getListaIdDeclaracoes();
			removerIdentificador(colIds, id);
			repositorioIds.salvar(colIds, obterPathXmlIdsDeclaracoes());
			// Unlike the overload that takes a number, this leaves the declaration folder in
			// place.
			repositorioDeclaracoes.excluir(id.getPathArquivo());
		}catch(Exception e){
                    e.printStackTrace();
		}
	}
	
	public void excluirDeclaracao(List<IdentificadorDeclaracaoXML> ids){
		try{
			testaDiretorioDados();
			Colecao colIds = getListaIdDeclaracoes();
			removerIdentificadores(colIds, ids);
			repositorioIds.salvar(colIds, obterPathXmlIdsDeclaracoes());
			for(IdentificadorDeclaracaoXML idDec: ids)	repositorioDeclaracoes.excluir(idDec.getPathArquivo());
		}catch(Exception e){
                    e.printStackTrace();
		}
	}

        
        public void salvaDeclaracaoAberta() throws RepositorioXMLException{
            Colecao colIds = getListaIdDeclaracoes();
            IdentificadorDeclaracaoXML idAberto = getIdDeclaracaoAberto();
            String numeroDocumento = obterNumeroIdentificacao(idAberto);
            IdentificadorDeclaracaoXML item = obterIdentificador(colIds, numeroDocumento);
            // This relies on a declaration already being open; if none is open, idAberto is
            // null and the call fails.
            copiaIdentificador(idAberto, item);//faz copia do idAberto para a memoria dos IDs
            repositorioIds.salvar(colIds, obterPathXmlIdsDeclaracoes());
            
            antesDeSalvar(getDeclaracaoAberta());
            repositorioDeclaracoes.salvar((ObjetoNegocio)getDeclaracaoAberta(), idAberto.getPathArquivo());
        }
	/**
	 * Passa o 'ponteiro' para null e limpa os caches dos repositorios
	 */
	public void fechaDeclaracao(){
		declaracao = null;
		identificadorDeclaracao = null;
		// The caches are cleared so the next open reads fresh data from disk.
		repositorioDeclaracoes.zeraCache();
		repositorioIds.zeraCache();
	}
	
	public IdentificadorDeclaracaoXML getIdDeclaracaoAberto(){
		return identificadorDeclaracao;
	}
	
	public DeclaracaoComIdentificador getDeclaracaoAberta(){
		return declaracao;
	}
	
	public boolean existeDeclaracoes(){
		return getListaIdDeclaracoes().recuperarLista().size() > 0;
	}

	public void setCacheIdDeclaracao(boolean cacheIdDeclaracao) {
		this.cacheIdDeclaracao = cacheIdDeclaracao;
		if(cacheIdDeclaracao){
			listaIdDeclaracoesCache = criarListaIdDeclaracoes();
			// The cache gets its own copy, filled from a fresh read of the ids file.
			listaIdDeclaracoesCache.recuperarLista().addAll(carregaIdDeclaracoes().recuperarLista());
		}else{
			if(listaIdDeclaracoesCache != null)
				listaIdDeclaracoesCache.clear();

			listaIdDeclaracoesCache=null;
		}
	}
	public boolean isCacheIdDeclaracao() {
		return cacheIdDeclaracao;
	}
}
