package com.zallador.entirex.corba.rpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * CosNamingHelper helps interaction with the CosNaming package
 * 
 */
public class  CosNamingHelper
{

    private NamingContext theRootCtx;

    /**
     * 
     * constructor
     */
    public CosNamingHelper(ORB orb) 
        throws org.omg.CORBA.ORBPackage.InvalidName
    {
        org.omg.CORBA.Object tempObj = null;

        // A null orb leaves theRootCtx null, so every later lookup works from a null context.
        if (orb == null)
            return;

        // With no configured IOR URL, the ORB's initial NameService reference is used. Otherwise
        // the stringified IOR is fetched from the URL.
        if (Configuration.getNamingServiceIOR().length() == 0) 
            tempObj = orb.resolve_initial_references("NameService");
        else {            
            try {
            // We read the IOR from the specified URL
                URL url = new URL(Configuration.getNamingServiceIOR());
                InputStream in =url.openStream();        
                byte buf[] = new byte[512];
                // The stream is read to its end in chunks, so an IOR of any length is kept whole.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int read;
                while ((read = in.read(buf)) != -1)
                    out.write(buf, 0, read);
                in.close();
                tempObj = orb.string_to_object(new String(out.toByteArray()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // narrow the resolved rootnaming context
        theRootCtx = NamingContextHelper.narrow(tempObj);            
    }

    
    /**
     * bindObject binds the object named objectName in the context contextPath
     *
     * @param    contextPath    the context to bind in
     * @param    objectName        the object name
     * @param    objectRef        the object to bind
     */
    public boolean bindObject(
                              String contextPath, 
                              String objectName, 
                              org.omg.CORBA.Object objectRef)
    {
        // The object is never bound to the root context directly. An empty path returns false.
        if (contextPath == null || contextPath.equals("")) 
            return false;

        // find or create the target context for binding
        NamingContext targetCtx = findOrCreatePath(
            stringToPath(contextPath, "context"));

        if (targetCtx == null) 
            return false;

        // create the name component for our object bind
        NameComponent[] cn = new NameComponent[1];        
        // Names use the kind "Object", while intermediate contexts use the kind "context".
        cn[0] = new NameComponent(objectName, "Object");

        // try to bind our object to the context
        try {
            // rebind replaces any existing binding, so a restart overwrites the previous reference
            // under the same name.
            targetCtx.rebind(cn, objectRef);
            return true;

        } catch (org.omg.CosNaming.NamingContextPackage.NotFound nf) 
            { }
        catch (org.omg.CosNaming.NamingContextPackage.CannotProceed cp)
            { }
        catch (org.omg.CosNaming.NamingContextPackage.InvalidName in)
            { }

        return false;        

    } 
    
    NamingContext findOrCreateName(NamingContext parent, NameComponent node) 
        throws org.omg.CosNaming.NamingContextPackage.NotFound,
        org.omg.CosNaming.NamingContextPackage.CannotProceed,
        org.omg.CosNaming.NamingContextPackage.InvalidName
    {
        NamingContext tempNamingContext;
        NameComponent[] nc = new NameComponent[1];
        nc[0] = node;
        try {
            // try to bind the name as a new naming context
            tempNamingContext = parent.bind_new_context(nc);
		
        } catch (org.omg.CosNaming.NamingContextPackage.AlreadyBound ab) {
            // or if it is already bound, resolve the name

            tempNamingContext = NamingContextHelper.narrow (parent.resolve(nc));
		
        }
        // return the resulting namingcontext
        return tempNamingContext;
    }

    public NamingContext findOrCreatePath(NameComponent[] path)
    {
        NamingContext tempNamingContext = theRootCtx;

        // A null path means the root context itself.
        if (path == null) 
            return tempNamingContext;

        try  {			

            for (int i=0; i<path.length; i++) {
                tempNamingContext = 
                findOrCreateName(tempNamingContext,path[i]);

                if (tempNamingContext == null)
                    return null;
            }			

            return tempNamingContext;		

        } catch (org.omg.CosNaming.NamingContextPackage.NotFound nf)
            { tempNamingContext = null; }
        catch (org.omg.CosNaming.NamingContextPackage.CannotProceed cp)
            { tempNamingContext = null; }
        catch (org.omg.CosNaming.NamingContextPackage.InvalidName dn)
            { tempNamingContext = null; }
        return tempNamingContext;
    }

    public NamingContext rootNamingContext()
    {
        return theRootCtx;
    }

    /**
     * Splits a dotted path into one component per segment, all with the given kind. For example,
     * "a.b" gives two components. Empty segments are dropped by StringTokenizer.
     */
    NameComponent[] stringToPath(String path, String type)
    {
        if (path == null || path.equals("")) 
            return null;

        StringTokenizer st= new StringTokenizer(path, ".");

        NameComponent[] tempName = new NameComponent[st.countTokens()];
	    
        int j=0;

        while (st.hasMoreTokens()) {           
            try {
                tempName[j++] = new NameComponent(st.nextToken(), type);
            } catch (java.util.NoSuchElementException nsoe)
                { }			
        }
        return tempName;
    }
}
