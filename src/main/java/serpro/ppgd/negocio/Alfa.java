package serpro.ppgd.negocio;

/**
 * Informacao de texto livre, como um nome.
 */
public class Alfa extends Informacao<Alfa> {
}
