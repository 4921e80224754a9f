/*
 * Keeps boolean preferences in a properties file in the configuration folder. The file is read
 * again on every call. A missing or unreadable file gives an empty set. putBoolean reads all the
 * keys, changes one, and rewrites the whole file.
 */
package serpro.ppgd.negocio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Preferencias mantidas entre as execucoes, num arquivo da pasta de configuracoes.
 */
public class PreferenciasGlobais {

	private static File getArquivo() {
		return new File(UtilitariosArquivo.getPathConfiguracoesRFB(), "preferencias.properties");
	}

	private static Properties carregar() {
		Properties preferencias = new Properties();
		if (getArquivo().exists()) {
			try (InputStream in = new FileInputStream(getArquivo())) {
				preferencias.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return preferencias;
	}

	public static boolean getBoolean(String chave, boolean padrao) {
		// With no file, getBoolean("x", true) yields "true", so the result is true; a stored "sim"
		// gives false.
		return Boolean.parseBoolean(carregar().getProperty(chave, String.valueOf(padrao)));
	}

	public static void putBoolean(String chave, boolean valor) {
		Properties preferencias = carregar();
		preferencias.setProperty(chave, String.valueOf(valor));
		getArquivo().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(getArquivo())) {
			preferencias.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
