package com.st.mtt.bleservices;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Locates the bleservices XML definitions on the class path, whether they sit in a directory or
 * inside a jar. Each instance may open a jar filesystem, which close must release.
 */
public class ResourceXmlParser {
  private static final Logger LOGGER = LogManager.getLogger(ResourceXmlParser.class.getName());
  private FileSystem fileSystem = null;

  /**
   * Search the resource folder having $folderName as name and returns the path Find a path for a
   * given resource folder present in the resources folder. The path can be in a real folder (in
   * case of the application is executed directly from sources or from the jar embedded in
   * netbeans) or in a virtual folder (if the code is launched thus the jar builded)
   * 
   * @param folderName
   *          name of the folder
   * @return path of the folder, or null if it cannot be found
   */
  public Path findFolderPath(String folderName) {

    Path folderPath = null;

    URI uri = null;
    final URL url = ResourceXmlParser.class.getClassLoader().getResource(folderName);
    if (url != null) {
      LOGGER.debug("Folder URL : " + url.toString());
      try {
        uri = url.toURI();
      } catch (URISyntaxException ex) {
        LOGGER.warn(ex);
      }
    }

    if (uri != null) {
      LOGGER.debug("Folder URI : " + uri.toString());
      // Inside a jar, Paths cannot address entries until a zip filesystem has been opened for the
      // jar URI.
      if ("jar".equals(uri.getScheme())) {
        LOGGER.debug("JAR filesystem");
        try {
          fileSystem = FileSystems.newFileSystem(uri, Collections.<String, Object> emptyMap());
          folderPath = fileSystem.getPath("/" + folderName);
          LOGGER.debug("Jar resource folder path = " + folderPath.toString());
        } catch (FileSystemAlreadyExistsException ex) {
          try {
            LOGGER.error(ex);
            fileSystem = FileSystems.getFileSystem(uri);
            folderPath = fileSystem.getPath("/" + folderName);
            LOGGER.debug("Jar resource folder path = " + folderPath.toString());
          } catch (Exception ex2) {
            LOGGER.error(ex2);
          }
        } catch (IOException ex) {
          java.util.logging.Logger.getLogger(ResourceXmlParser.class.getName()).log(Level.SEVERE, null, ex);
        }
      } else {
        LOGGER.debug("Folder in real filesystem");
        folderPath = Paths.get(uri);
        LOGGER.debug("File resource folder path = " + folderPath.toString());
      }
    } else {
      LOGGER.error("folder not found in resources)");
    }
    // Returns null when the resource is missing, its URI is invalid, or the filesystem cannot be
    // opened.
    return folderPath;
  }

  /**
   * get all xml files directly present in a specified folder
   * 
   * @param folderName
   *          the name of the folder inside the resources folder of the project
   * @return a list of xml path in the folder
   */
  public List<Path> getXmlPath(String folderName) {
    final LinkedList<Path> xmlPaths = new LinkedList<>();
    Stream<Path> filePathList = null;
    final Path folderPath = findFolderPath(folderName);

    try {
      // Depth 1 lists the direct children plus the folder itself, and the name filter drops the
      // folder. The match is case-sensitive, so ".XML" files are skipped.
      filePathList = Files.walk(folderPath, 1);

      final Iterator<Path> it = filePathList.iterator();
      Path filePath;

      while (it.hasNext()) {
        filePath = it.next();
        LOGGER.debug(filePath);
        if (filePath.getFileName().toString().matches(".*\\.xml")) {
          xmlPaths.add(filePath);
        } else {
          LOGGER.debug(" Not an XML file : " + filePath.toString());
        }
      }
    } catch (IOException ex) {
      LOGGER.error(ex);
    } finally {
      // Closing the stream releases the directory handles that Files.walk holds open.
      if (filePathList != null) {
        filePathList.close();
      }
    }
    return xmlPaths;
  }

  /**
   * Generate the input stream from a path either a real path or a resource path
   * 
   * @param filePath
   *          the path of the xml file
   * @return the InputStream or null if file is not found
   */
  public InputStream getInputStream(Path filePath) {
    InputStream newXmlStream = null;
    try {
      // Only real files are opened directly; jar entries are read through the class loader
      // instead.
      if ("file".equals(filePath.toUri().toURL().getProtocol())) {
        newXmlStream = new FileInputStream(filePath.toString());
      } else {
        // Jar paths start with "/", which class loader resource names must not have, so it is
        // stripped: "/bleservices/a.xml" becomes "bleservices/a.xml".
        String shortPath = filePath.toString().substring(1);
        // Returns null instead of throwing when the resource is absent.
        newXmlStream = getClass().getClassLoader().getResourceAsStream(shortPath);
      }
    } catch (MalformedURLException ex) {
      java.util.logging.Logger.getLogger(ResourceXmlParser.class.getName()).log(Level.SEVERE, null, ex);
    } catch (FileNotFoundException ex) {
      LOGGER.warn("File not found : " + filePath.toString());
      LOGGER.error(ex);
    }

    return newXmlStream;
  }

  public Path searchXmlFile(String attribute, String value) {
    Path searchedXmlFilePath = null;
    final List<Path> xmFileList = getXmlPath("bleservices");
    InputStream xmlStream;
    DocumentBuilderFactory dbFactory;
    DocumentBuilder dBuilder;
    Document doc;
    Element racine;

    // Every file is parsed with no early exit, so when several files match, the last one listed
    // wins.
    for (Path xmlPath : xmFileList) {
      LOGGER.debug(xmlPath.toString());
      xmlStream = getInputStream(xmlPath);
      if (xmlStream != null) {
        try {
          dbFactory = DocumentBuilderFactory.newInstance();
          // no external entities or DTDs are resolved
          dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          dbFactory.setExpandEntityReferences(false);
          dBuilder = dbFactory.newDocumentBuilder();
          doc = dBuilder.parse(xmlStream);
          racine = doc.getDocumentElement();
          if (racine.getAttributes().getNamedItem(attribute).getTextContent()
              .equalsIgnoreCase(value)) {
            searchedXmlFilePath = xmlPath;
          }
        } catch (IOException | SAXException | ParserConfigurationException ex) {
          LOGGER.warn(ex);
        }
      }
    }
    return searchedXmlFilePath;
  }

  /**
   * This function MUST be called when the searched and parse of the
   * XML file has been terminated. It closes the file system
   */
  public void close() {
    // Only a filesystem this instance opened or reused is closed; for a directory path nothing
    // happens.
    if (fileSystem != null && fileSystem.isOpen()) {
      try {
        fileSystem.close();
      } catch (IOException ex) {
        LOGGER.error(ex);
      }
    }
  }
}
