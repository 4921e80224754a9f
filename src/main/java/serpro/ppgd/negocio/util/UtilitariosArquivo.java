package serpro.ppgd.negocio.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Caminhos dos arquivos da aplicacao, todos sob uma pasta base: a pasta ".ppgd" da home do usuario, ou a
 * da propriedade de sistema ppgd.dir.base, que os testes e o exemplo apontam para fora dos arquivos reais
 * do usuario.
 */
public class UtilitariosArquivo {

	public static final String PROPRIEDADE_DIR_BASE = "ppgd.dir.base";

	private static String getPathBase() {
		return System.getProperty(PROPRIEDADE_DIR_BASE, System.getProperty("user.home") + File.separator + ".ppgd");
	}

	/**
	 * Pasta dos dados do exercicio; o ano no caminho permite achar a pasta do ano anterior.
	 */
	public static String getPathDados() {
		return getPathBase() + File.separator + "dados2018";
	}

	/**
	 * Pasta de configuracoes, comum a todos os anos.
	 */
	public static String getPathConfiguracoesRFB() {
		return getPathBase() + File.separator + "configuracoes";
	}

	public static String getArquivoLog() throws FileNotFoundException {
		return getPathBase() + File.separator + "ppgd.log";
	}

	/**
	 * A pasta de um caminho de arquivo.
	 */
	public static String extraiPath(String pathArquivo) {
		return new File(pathArquivo).getParent();
	}
}
