package serpro.ppgd.negocio;

/**
 * Interface que possibilita aos browsers para listagem de Declaracoes conversarem
 * De forma mais generica com a colecao de declaracoes
 *
 */
public interface DeclaracaoComIdentificador{
	/**
	 * Returns the identifier whose path locates this declaration's XML file in the repository.
	 */
	public IdentificadorDeclaracaoXML getIdentificador();
}
