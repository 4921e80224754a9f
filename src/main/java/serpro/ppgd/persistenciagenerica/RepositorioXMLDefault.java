package serpro.ppgd.persistenciagenerica;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import serpro.ppgd.negocio.Colecao;
import serpro.ppgd.negocio.Informacao;
import serpro.ppgd.negocio.ObjetoNegocio;
import serpro.ppgd.repositorio.repositorioXML.RepositorioXMLException;

/**
 * Le e grava objetos de negocio em arquivos XML, pelos seus campos. O elemento raiz tem o nome simples da
 * classe do objeto; cada campo de negocio (Informacao, ObjetoNegocio, Colecao, declarado em qualquer
 * classe da hierarquia) eh um elemento com o nome do campo: uma Informacao guarda o seu conteudo, um
 * ObjetoNegocio se aninha e uma Colecao guarda um elemento por item. Campos null nao sao gravados nem
 * lidos. A raiz leva no atributo hash o resumo SHA-256 do que ela contem. Os objetos lidos ficam em cache
 * pelo caminho do arquivo.
 */
public class RepositorioXMLDefault {

	/**
	 * O backup fica ao lado do arquivo, com um nome que nao termina em ".xml".
	 */
	private static final String EXTENSAO_BACKUP = ".bkp";

	private Map<String, ObjetoNegocio> cache = new HashMap<String, ObjetoNegocio>();

	/**
	 * Preenche o objeto com o arquivo e o guarda em cache. Retorna null quando nao ha arquivo. Com
	 * ignorarHash falso, um hash gravado que nao confere com o que foi lido da HashInvalidoException.
	 */
	public ObjetoNegocio preencheObjeto(ObjetoNegocio obj, String path, boolean ignorarHash)
			throws RepositorioXMLException, HashInvalidoException {
		File arquivo = new File(path);
		if (!arquivo.exists())
			return null;
		try {
			Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(arquivo).getDocumentElement();
			preenche(obj, raiz);
			if (!ignorarHash && !calculaHash(conteudoXml(obj)).equals(raiz.getAttribute("hash")))
				throw new HashInvalidoException("O arquivo " + path + " foi alterado fora da aplicação.");
		} catch (ParserConfigurationException | SAXException | IOException | ReflectiveOperationException e) {
			throw new RepositorioXMLException("Não foi possível ler " + path + ": " + e.getMessage());
		}
		cache.put(path, obj);
		return obj;
	}

	/**
	 * Grava o objeto e o seu hash, criando as pastas que faltarem.
	 */
	public void salvar(ObjetoNegocio obj, String path) throws RepositorioXMLException {
		try {
			String nome = obj.getClass().getSimpleName();
			String conteudo = conteudoXml(obj);
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + nome + " hash=\"" + calculaHash(conteudo)
					+ "\">\n" + conteudo + "</" + nome + ">\n";
			Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
			Files.write(Paths.get(path), xml.getBytes(StandardCharsets.UTF_8));
		} catch (IOException | ReflectiveOperationException e) {
			throw new RepositorioXMLException("Não foi possível gravar " + path + ": " + e.getMessage());
		}
	}

	public boolean temObjetoNegocioEmCache(String path) {
		return cache.containsKey(path);
	}

	public ObjetoNegocio getObjeto(String path) {
		return cache.get(path);
	}

	public void zeraCache() {
		cache.clear();
	}

	/**
	 * Apaga o arquivo e o tira do cache.
	 */
	public void excluir(String path) {
		cache.remove(path);
		new File(path).delete();
	}

	public void fazerBackup(String path) {
		try {
			Files.copy(Paths.get(path), Paths.get(path + EXTENSAO_BACKUP), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Volta o arquivo ao backup, que continua guardado, e tira o objeto do cache para que a proxima
	 * leitura use o arquivo restaurado.
	 */
	public void restaurarBackup(String path) throws BackupInexistenteException {
		try {
			Files.copy(backupExistente(path), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		cache.remove(path);
	}

	public void excluirBackup(String path) throws BackupInexistenteException {
		backupExistente(path).toFile().delete();
	}

	private Path backupExistente(String path) throws BackupInexistenteException {
		Path backup = Paths.get(path + EXTENSAO_BACKUP);
		if (!Files.exists(backup))
			throw new BackupInexistenteException("Não há backup de " + path);
		return backup;
	}

	/**
	 * Os campos de negocio nao estaticos da classe e das suas superclasses, ja acessiveis.
	 */
	private List<Field> camposNegocio(Class<?> classe) {
		List<Field> campos = new ArrayList<Field>();
		for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
			for (Field campo : c.getDeclaredFields()) {
				if (!Modifier.isStatic(campo.getModifiers()) && (Informacao.class.isAssignableFrom(campo.getType())
						|| ObjetoNegocio.class.isAssignableFrom(campo.getType()))) {
					campo.setAccessible(true);
					campos.add(campo);
				}
			}
		}
		return campos;
	}

	/**
	 * O que vai dentro do elemento de um valor: o conteudo de uma Informacao, os itens de uma Colecao ou
	 * os campos de um ObjetoNegocio.
	 */
	private String conteudoXml(Object valor) throws ReflectiveOperationException {
		if (valor instanceof Informacao)
			return ((Informacao<?>) valor).getConteudo().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		StringBuilder xml = new StringBuilder();
		if (valor instanceof Colecao) {
			for (Object item : ((Colecao<?>) valor).itens())
				elementoXml(xml, item.getClass().getSimpleName(), item);
		} else {
			for (Field campo : camposNegocio(valor.getClass())) {
				Object valorCampo = campo.get(valor);
				if (valorCampo != null)
					elementoXml(xml, campo.getName(), valorCampo);
			}
		}
		return xml.toString();
	}

	private void elementoXml(StringBuilder xml, String nome, Object valor) throws ReflectiveOperationException {
		xml.append('<').append(nome).append('>');
		if (!(valor instanceof Informacao))
			xml.append('\n');
		xml.append(conteudoXml(valor)).append("</").append(nome).append(">\n");
	}

	/**
	 * O inverso de conteudoXml: uma Colecao eh esvaziada e recebe um item novo por elemento.
	 */
	@SuppressWarnings("unchecked")
	private void preenche(Object valor, Element elemento) throws ReflectiveOperationException {
		if (valor instanceof Informacao) {
			((Informacao<?>) valor).setConteudo(elemento.getTextContent());
		} else if (valor instanceof Colecao) {
			Colecao<ObjetoNegocio> colecao = (Colecao<ObjetoNegocio>) valor;
			colecao.clear();
			for (Element filho : filhos(elemento)) {
				ObjetoNegocio item = colecao.novoItem();
				preenche(item, filho);
				colecao.itens().add(item);
			}
		} else {
			List<Element> filhos = filhos(elemento);
			for (Field campo : camposNegocio(valor.getClass())) {
				Object valorCampo = campo.get(valor);
				for (Element filho : filhos) {
					if (campo.getName().equals(filho.getTagName()) && valorCampo != null)
						preenche(valorCampo, filho);
				}
			}
		}
	}

	private List<Element> filhos(Element elemento) {
		List<Element> filhos = new ArrayList<Element>();
		for (Node no = elemento.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no instanceof Element)
				filhos.add((Element) no);
		}
		return filhos;
	}

	private String calculaHash(String conteudo) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(sha.digest(conteudo.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
