package serpro.ppgd.negocio;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Um campo de um objeto de negocio, de tipo concreto T (Alfa, NI). Guarda o conteudo em texto, avisa os
 * observadores (os editores) quando ele muda, e liga-se a outras informacoes por um tipo de associacao,
 * como o CacheNI faz entre um NI e um nome.
 */
public abstract class Informacao<T extends Informacao<T>> {

	protected String conteudo = "";

	private Map<String, Informacao<?>> informacoesAssociadas = new HashMap<String, Informacao<?>>();

	private PropertyChangeSupport observadores = new PropertyChangeSupport(this);

	public String getConteudo() {
		return conteudo;
	}

	/**
	 * Um conteudo null vira vazio. Os observadores so sao avisados quando o conteudo muda de fato.
	 */
	public void setConteudo(String novoConteudo) {
		String antigo = conteudo;
		conteudo = (novoConteudo == null) ? "" : novoConteudo;
		observadores.firePropertyChange("conteudo", antigo, conteudo);
	}

	/**
	 * O conteudo sem formatacao; o padrao eh o proprio conteudo.
	 */
	public String naoFormatado() {
		return conteudo;
	}

	public boolean isVazio() {
		return naoFormatado().trim().isEmpty();
	}

	public void setInformacaoAssociada(String tipoAssociacao, Informacao<?> informacao) {
		informacoesAssociadas.put(tipoAssociacao, informacao);
	}

	public Informacao<?> getInformacaoAssociada(String tipoAssociacao) {
		return informacoesAssociadas.get(tipoAssociacao);
	}

	public void addObservador(PropertyChangeListener observador) {
		observadores.addPropertyChangeListener(observador);
	}
}
