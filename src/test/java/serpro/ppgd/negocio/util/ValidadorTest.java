/*
 * Validador.validarNI returns null for an accepted NI and non-null otherwise. 11- and 14-digit
 * values with correct check digits pass. Wrong check digits, wrong length, punctuation or
 * all-repeated digits fail.
 */
package serpro.ppgd.negocio.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ValidadorTest {

	@Test
	public void aceitaCPFECNPJComDigitosCertos() {
		assertNull(Validador.validarNI("12345678909"));
		assertNull(Validador.validarNI("11222333000181"));
	}

	@Test
	public void recusaDigitoErradoTamanhoErradoEDigitoRepetido() {
		assertNotNull(Validador.validarNI("12345678900"));
		assertNotNull(Validador.validarNI("12345678919"));
		assertNotNull(Validador.validarNI("11222333000180"));
		assertNotNull(Validador.validarNI("11222333000191"));
		assertNotNull(Validador.validarNI("1234567890"));
		// The masked form is refused, so callers must strip punctuation first.
		assertNotNull(Validador.validarNI("123.456.789-09"));
		assertNotNull(Validador.validarNI("11111111111"));
	}
}
