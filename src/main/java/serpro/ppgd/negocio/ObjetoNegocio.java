package serpro.ppgd.negocio;

/**
 * Base de todo objeto de negocio. Seus campos de negocio (Informacao, ObjetoNegocio, Colecao) sao
 * percorridos por reflexao, pelo CacheNI e pelo repositorio XML; os objetos que o repositorio cria ao
 * ler uma Colecao precisam de um construtor sem argumentos.
 */
public class ObjetoNegocio {
}
