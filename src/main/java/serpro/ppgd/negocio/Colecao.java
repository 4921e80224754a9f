package serpro.ppgd.negocio;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Lista de objetos de negocio de um mesmo tipo. itens() e recuperarLista() dao a propria lista, nao uma
 * copia. O tipo dos itens permite ao repositorio criar um item ao ler a lista de volta.
 */
public class Colecao<T extends ObjetoNegocio> extends ObjetoNegocio {

	private Class<T> tipoItens;

	private List<T> itens = new ArrayList<T>();

	public Colecao(Class<T> tipoItens) {
		this.tipoItens = tipoItens;
	}

	public List<T> itens() {
		return itens;
	}

	public List<T> recuperarLista() {
		return itens;
	}

	public void clear() {
		itens.clear();
	}

	/**
	 * Cria um item vazio pelo construtor sem argumentos do tipo dos itens, mesmo que nao seja publico.
	 */
	public T novoItem() throws ReflectiveOperationException {
		Constructor<T> construtor = tipoItens.getDeclaredConstructor();
		construtor.setAccessible(true);
		return construtor.newInstance();
	}
}
