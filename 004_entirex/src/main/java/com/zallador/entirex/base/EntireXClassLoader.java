package com.zallador.entirex.base;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads the single class named by absoluteName, from a jar entry or from a class file on disk; any
 * other class name is resolved through Class.forName.
 */
public class EntireXClassLoader extends ClassLoader {

  private static final boolean bVerbose = false;
  private String className              = null;
  private String absoluteName           = null;
  private JarFile jarFile               = null;
  private String packageName            = null;
  private String systemClassPath        = null;

 /**
  * Istanzia un EntireXClassLoader utilizzando
  * il nome assoluto del jar o della classe passato per parametro.
  * Normalmente si utilizza questo metodo nel caso si carichi la classe da un jar.
  * 
  * @param jar il file del package jar che si vuole caricare. Se null
  *            viene considerato un file non jar.
  * @param absoluteName il nome assoluto della classe da caricare.
  * 
  */
	public EntireXClassLoader(File jar, String absoluteName) {
     this.absoluteName = absoluteName;
     className = "";
     packageName = "";
     try {
       systemClassPath = System.getProperty("java.class.path");
     }
     catch (Exception ex) {
       systemClassPath = null;
     }

     jarFile = null;
     boolean foundJar = false;
     
     if (jar != null) {
       try {
         if (jar.exists() && jar.canRead()) {
           jarFile = new JarFile(jar);
           foundJar = true;
         }
       }
       catch (Exception e){}
		 }
     
     if (absoluteName != null) {
       className = absoluteName; // class name with .class
       packageName = className;  // name with full path
       // The index > 0 test keeps a name that starts with ".class" unchanged. For "a/b/C.class",
       // className becomes "a/b/C" and packageName becomes "a.b.C".
       int index = absoluteName.toLowerCase().lastIndexOf(".class");
       if (index > 0) {
         // modify class: class name without extension
         className = absoluteName.substring(0, index);
         // modify package Name: path separators become dots
         packageName = className.replace(File.separatorChar, '.');
         packageName = packageName.replace('/', '.');
       }
       // get last file or directory position
       index = className.lastIndexOf(File.separator) + 1;

       // Both the platform separator and '/' are checked, and the later one wins, so paths with
       // mixed separators still split at the last one.
       if ((className.lastIndexOf("/") + 1) > index) {
         index = className.lastIndexOf("/") + 1;
       }
       
       if (index > 0 && index <= className.length()) {
         // class name: name without path
         className = className.substring(index);
         // package name: remove class name
         packageName = packageName.substring(0, packageName.length() - className.length());
       }

       if (!foundJar) {
         // Without a jar the prefix is dropped, so getObject asks for the simple class name.
         packageName = ""; // package name not needed
       }
     }
  }

 /**
  * Istanzia un EntireXClassLoader utilizzando
  * il nome assoluto della classe passato per parametro.
  * Normalmente si utilizza questo metodo nel caso si carichi la classe da directory.
  * viene considerato un file non jar.
  * 
  * @param absoluteName il nome assoluto della classe da caricare.
  * 
  */
	public EntireXClassLoader(String absoluteName) {
     this(null, absoluteName);
  }

  /**
   * Ritorna la classe caricata in maniera dinamica.
   *
   * @param name - Il nome della classe da caricare.
   */
  @Override
  public Class<?> findClass(String name) throws ClassNotFoundException {  	
    Class<?> clazz = null;
  	
  	if (name != null) {
  		//Tutte le classi devono essere cercate nel medesimo package oppure essere presenti, sotto forma di jar
  		//all'interno del ClassPath
  	  int i = name.lastIndexOf(".");
  	  
  	  // With no dot, i is -1 and the whole name is compared. Only the simple-name part has to
  	  // match, so "C" and "a.b.C" both read absoluteName.
  	  if ( i < name.length() &&  className.equals(name.substring(i+1))) {
  	  	byte[] bytes = loadClassData(absoluteName);
  	  	
  	  	if (bytes == null)
  	  		throw new ClassNotFoundException(name);
  	  	else {
  	  		try {
  	  			// defineClass throws NoClassDefFoundError when the name passed differs from the
  	  			// one stored in the class file, so the retry below prefixes the package.
  	  			clazz = defineClass(name, bytes, 0, bytes.length);
  	  		} 
  	  		catch (NoClassDefFoundError e) {
  	  			//Nell'ambiente di esecuzione manca parte della gerarchia del package. 
  	  			//Occorre agganciare l'ultima parte del path di esecuzione al nome della classe da caricare.
  	  			try {
  	  					// If packageName is empty, or the retry also fails with
  	  					// NoClassDefFoundError, clazz stays null and ClassNotFoundException is thrown.
  	  					if (packageName != null && packageName.trim().length() > 0)
  	  						clazz = defineClass(packageName + name, bytes, 0, bytes.length);
  	  				}
  		  	  		catch (NoClassDefFoundError e1) {
  		  	  		} catch (ClassFormatError cfe) {
  		  	  			throw new ClassNotFoundException(packageName + name);
  		  	  		}
  		  	  		if (clazz == null)
  		  	  			throw new ClassNotFoundException(name, e);
  	  			} catch (ClassFormatError cfe) {
  		  			throw new ClassNotFoundException(name);
  	  			}
  	  		}
  	  		
  	  }
  	  else
  	  	clazz = Class.forName(name);	
  	}
  	
	return clazz;
  }
  
  /**
   * Carica i dati della classe caricata in maniera dinamica.
   *
   * @param clsloaded - External name of the class.
   */
  private byte[] loadClassData(String clsloaded) {
    byte[] clazz = null;
  	DataInputStream in = null;
  	try {
  		int length = 0;        
  		InputStream is = null;
  		JarEntry entry = null;
  		
  		if (jarFile != null)
  			entry = jarFile.getJarEntry(clsloaded);
  			
  		if (entry != null) {
  		  	// absoluteName is used as the jar entry name, so it must match the entry path. If
  		  	// there is no jar or no such entry, it is read as a file path instead.
  		  	length = (int) entry.getSize();        
  		  	is = jarFile.getInputStream(entry);
  		}
  		else {     
  		  	File file = new File(clsloaded);
  		  	length = (int) file.length();        
  		  	is = new FileInputStream(file);
  		}
  		
  		//Read the class
  		in = new DataInputStream(is);
  		clazz = new byte[length];
  		// Reading fewer than length bytes throws EOFException, which is an IOException, so null is
  		// returned and findClass throws ClassNotFoundException.
  		in.readFully(clazz, 0, length);
  	}
  	catch (IOException ex) {
  	} finally {
  		try {     
  			if (in != null) in.close();     
  		} catch (IOException ignored) {}
  	}
    return clazz;
  }
  
  /**
   * Ritorna l'oggetto relativo alla classe caricata in maniera dinamica.
   *
   */
  public Object getObject() throws ClassNotFoundException, InstantiationException,
                            IllegalAccessException, NullPointerException, NoClassDefFoundError {

	  // loadClass asks the parent loader first and calls findClass only if the parent cannot find
	  // the class.
	  return super.loadClass(packageName + className, true).newInstance(); 
  } 
  
  /**
   * Ritorna l'oggetto relativo alla classe caricata in maniera dinamica con 
   * l'ausilio di particolari parametri.
   *
   * @param ctorParms - Classi relative ai parametri inerenti i costruttori.
   * @param actParms - Classi attuali relative ai parametri inerenti i costruttori.
   */
  public Object getObject(Class<?>[] ctorParms, Object[] actParms) throws ClassNotFoundException, InstantiationException,
                                    IllegalAccessException, NoSuchMethodException, InvocationTargetException,
                                    NullPointerException, NoClassDefFoundError {
  	Object obj = null;
  	Class<?> clazz = getLoadedClass();
  	
  	// Both arrays are needed for the constructor lookup; if either is null, the no-argument
  	// constructor is used.
  	if (ctorParms != null && actParms != null) {
  		Constructor<?> ctor = clazz.getConstructor(ctorParms);
  		obj = ctor.newInstance(actParms);
  	}
  	else
  		obj = clazz.newInstance();
  	
    return obj;
  }
  
  /**
 * Ritorna la classe caricata in maniera dinamica.
 *
 */
  public Class<?> getLoadedClass() throws ClassNotFoundException {	  
	  // Passes only the simple name, so defineClass is tried without a package first. A class this
	  // loader has already defined is handed back instead of being defined again.
	  Class<?> clazz = findLoadedClass(packageName + className);
	  return (clazz != null) ? clazz : this.findClass(this.className);
  }  
}
