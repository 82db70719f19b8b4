/*
 * Opens a file chosen by the user for reading, looking up the JNLP file open service at
 * construction and creating a Swing chooser when that lookup fails. openInputFile routes each call
 * to the JNLP path when its service is set, otherwise to the Swing chooser. Both paths return null
 * when the user cancels, and the caller owns and closes the stream.
 */
package galnorel;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Opens input files through the JNLP FileOpenService when it is available,
 * otherwise through a Swing JFileChooser.
 * 
 * <p>
 * InputStreams should be closed when completed.
 * 
 */
class FileChooser {
	private FileOpenService m_jnlpFileChooser;
	private JFileChooser m_swingFileChooser;

	FileChooser() {
		try {
			m_jnlpFileChooser = (FileOpenService) ServiceManager.lookup("javax.jnlp.FileOpenService");
		} catch (Exception | NoClassDefFoundError e) {
			m_swingFileChooser = new JFileChooser();
		}
	}

	InputStream openInputFile(Component parent, String name, String... extensions) throws IOException {
		if (null != m_jnlpFileChooser) {
			return openInputFileJNLP(name, extensions);
		}
		return openInputFileSwing(parent, name, extensions);
	}

	InputStream openInputFileJNLP(String name, String[] extensions) throws IOException {
		FileContents fileContents = m_jnlpFileChooser.openFileDialog(name, extensions);
		if (null == fileContents)
			return null;
		return fileContents.getInputStream();
	}

	InputStream openInputFileSwing(Component parent, String name, String[] extensions) throws IOException {
		// The chooser is reused across calls, so earlier filters are cleared before this call's
		// one is added, described for example as [txt, csv].
		m_swingFileChooser.resetChoosableFileFilters();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(Arrays.toString(extensions), extensions);
		m_swingFileChooser.addChoosableFileFilter(filter);
		m_swingFileChooser.setSelectedFile(new File(name));
		int errorLevel = m_swingFileChooser.showOpenDialog(parent);
		if (JFileChooser.APPROVE_OPTION == errorLevel) {
			return new FileInputStream(m_swingFileChooser.getSelectedFile());
		}
		return null;
	}
}
