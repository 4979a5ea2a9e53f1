package com.zallador.entirex.ims.extractor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * <br>
 * <p> This class inherits from ToCfg and adds methods to convert an IBM MSG SEG using DMTRAN.
 */

public class MSGtoCfg extends ToCfg
{

    /**
     * Converts the MSG and adds the resulting transaction.
     * Target type 2 lets each field's own type decide between input and output.
     */

    public void addMSG(MSG aMSG)
    {
	// Fields and DO groups inside resolve this to 0 (input) or 1 (output) from their own "INPUT"
	// or "OUTPUT" type.
	m_theTrans.add( ConvertMSG( aMSG, 2 ) );
    }

    /**
     * Constructors
     */
    public MSGtoCfg(MSG aMSG)
    {

      // Same conversion as addMSG, run at construction time.
      m_theTrans.add( ConvertMSG( aMSG, 2 ) );

    }
	
    public MSGtoCfg()
    {

    }

    /**
     * Converts the MSG and Binds the DMTRAN. Used anywhere where a MSG conversion is performed.
     */
    private DMTran ConvertMSG( MSG aMSG, int iTgtType )
    {
	DMTran				theTran	= null;

	// A null MSG yields a null transaction, and addMSG then adds that null.
	if ( aMSG == null )
	  {

	    return theTran;
 
	  }

	// The transaction takes the MSG's name, so its children are added to a fresh DMTran.
	theTran  = new DMTran( aMSG.getName() );

	// add each MFLD and DO group of the MSG to the transaction

	MSGToCfg( aMSG, theTran, -1, iTgtType );
	
	return theTran;
	
    }

    public void ConvertMSG( MSG aMSG, DMTran theTran, int iTgtType )
    {

	if ( aMSG == null || theTran == null )
	  {
	    return;
	  }

	MSGToCfg( aMSG, theTran, -1, iTgtType );
	
	return;
	
    }

    public void ConvertMSG( MSG aMSG, DMBase theNodeToAddTo, int iTgtType )
    {
	// An add position of -1 is passed down unchanged, since only other values are advanced per
	// field.
	ConvertMSG(aMSG, theNodeToAddTo, -1, iTgtType);
    }
    /**
     * Converts the MSG. Used anywhere where a MSG conversion is performed.
     */
    public void ConvertMSG( MSG aMSG, DMBase theNodeToAddTo, int addPosition, int iTgtType )
    {

	if ( aMSG == null || theNodeToAddTo == null )
	  {
	    return;
	  }

	MSGToCfg( aMSG, theNodeToAddTo, addPosition, iTgtType );
	
	return;
	
    }
    public void ConvertMSGDo( MSGDo aMSGDo, DMBase theNodeToAddTo, int iTgtType )
    {

	ConvertMSGDo(aMSGDo, theNodeToAddTo, -1, iTgtType);
    }
    /**
     * Converts the MSGDO. 
     **/
    public void ConvertMSGDo( MSGDo aMSGDo, DMBase theNodeToAddTo, int addPosition, int iTgtType )
    {

	if ( aMSGDo == null || theNodeToAddTo == null )
	  {
	    return;
	  }

	MSGDoToCfg( aMSGDo, theNodeToAddTo, addPosition, iTgtType );
	
	return;
	
    }
    public void ConvertFld(MFLD aMFLD, DMBase theNodeToAddTo, int iTgtType)
    {
	ConvertFld(aMFLD, theNodeToAddTo, -1, iTgtType);
    }
    public void ConvertFld(MFLD aMFLD, DMBase theNodeToAddTo, int addPosition, int iTgtType)
    {

	if ( aMFLD== null || theNodeToAddTo == null )
	  {
	    return;
	  }

	MFLDtoCfg( aMFLD, theNodeToAddTo, addPosition, iTgtType );
	
	return;
	
    }
    /**
     * Used internally for recursive call through the tree.
     */

    private void MSGToCfg( MSG aMSG, DMBase theNodeToAddTo, int addPosition, int iTgtType )
    {
	DMTran					theTran = null;
	Enumeration<?>				theMFLDs;

	if ( theNodeToAddTo == null || aMSG == null )
	  {
	    return;
	  }

	// I the CfgTree component conducts the conversion, the theNodeToAddto
	// can be DMTran or DMRecDef

	if ( theNodeToAddTo instanceof DMTran )
	  {
	    theTran = (DMTran) theNodeToAddTo;
	  }
	else if ( theNodeToAddTo instanceof DMRecDef )
	  {
	    // theTran stays null; fields are added to the DMRecDef directly
	  }
	else
	  {
	    return;
	  }

	// Only a target that is neither DMTran nor DMRecDef stops here.
	if ( theTran == null && !( theNodeToAddTo instanceof DMRecDef ) )
	  {
	    // error
	    return;
	  }

	theMFLDs = aMSG.children();
	while ( theMFLDs.hasMoreElements() )
	{

	try
	{
	    Object aChild = theMFLDs.nextElement();

	    if ( aChild instanceof MFLD )
	      {

		// Each MFLD child and each DO group advances the position by one.
		MFLDtoCfg( (MFLD)aChild, theNodeToAddTo, addPosition, iTgtType );
		//to preserve input order
		if(addPosition != -1)
		{
			addPosition = addPosition + 1;
		}

	      }

	    if ( aChild instanceof MSGDo )
	      {

		          // DO groups receive the MSG-level target type and resolve it themselves.
		          MSGDoToCfg( (MSGDo)aChild, theNodeToAddTo, addPosition, iTgtType );
		          //to preserve input order
		          if(addPosition != -1)
		          {
		        	  addPosition = addPosition + 1;
		          }

      	      }

	}
	catch (NoSuchElementException e )
	{

		//error

		return;
	}	

	
	}

       
	return;
	
    }

    
    /**
     * Used internally for recursive call through the tree.
     */

    private void MSGDoToCfg( MSGDo aMSGDo, DMBase theNodeToAddTo, int addPosition, int iTgtType )
    {

	DMRecDef				theRS = null;
	Enumeration<?>				theMFLDs;

	if ( theNodeToAddTo == null || aMSGDo == null )
	  {
	    return;
	  }

	// reuse a DMRecDef target, otherwise create a new record set

	if ( theNodeToAddTo instanceof DMRecDef )
	  {
	    theRS = (DMRecDef) theNodeToAddTo;
	  }
	else
	  {
	    // Any target other than a DMRecDef gets a new record set, which is attached to that target
	    // below.
	    theRS = new DMRecDef("MSGtoCfg");
	  }
	try
	{

	  // The DO loop count becomes the maximum number of records.
	  theRS.setMaxRecordCount( aMSGDo.getLoopCnt() );

	  // target type 2: take input (0) or output (1) from the DO group's type
	  if( iTgtType == 2 )
	  {
		  // A null type throws here. The catch below then returns before any child field is added.
		  if (aMSGDo.getType().equals("INPUT"))
		  {
			  // The resolved type is passed to every child field, so fields do not re-resolve it
			  // unless the DO type was neither INPUT nor OUTPUT.
			  iTgtType = 0;
		  }
		  else if (aMSGDo.getType().equals("OUTPUT"))
		  {
			  iTgtType = 1;			 
		  }
	  }

	  if ( theRS != theNodeToAddTo )
	  {
		  addToAPI( theNodeToAddTo, theRS, iTgtType, addPosition, null);
	  }

	}
	catch (Exception e)
	{

		// On failure the record set and all its fields are skipped.
		e.printStackTrace();

		return;
	}

	theMFLDs = aMSGDo.children();
	while ( theMFLDs.hasMoreElements() )
	{
		try
		{
		    Object aChild = theMFLDs.nextElement();

		    if ( aChild instanceof MFLD )
		      {

			// Child fields go into the record set but use the same position counter as the caller.
			MFLDtoCfg( (MFLD)aChild, theRS, addPosition, iTgtType );
			//to preserve input order
				if(addPosition != -1)
				{
					addPosition = addPosition + 1;
				}

		      }


		}
		catch (NoSuchElementException e)
		{

			//error

			return;
		}
	
	}

	return;

    }


    /**
     * Used internally to convert the MFLD.
     */
    
    private void MFLDtoCfg( MFLD aMFLD, DMBase theNodeToAddTo, int addPosition, int iTgtType)
    {
	DMField					theField = null;
	if ( theNodeToAddTo == null || aMFLD == null )
	  {
	    return;
	  }

	theField = new DMField();

	// target type 2: take input (0) or output (1) from the field's type
	if( iTgtType == 2 )
	  {
	    if (aMFLD.getType().equals("INPUT"))
	      {
		iTgtType = 0;
	      }
	    else if (aMFLD.getType().equals("OUTPUT"))
	      {
		iTgtType = 1;
	      }
	  }

	String sFldPrefix = null;
	// If the type is still unresolved, the prefix stays null, and concatenation then puts the text
	// "null" before the name.
	if( iTgtType == 0 )
	  {
	    sFldPrefix = "i";
	  }
	else if( iTgtType == 1)
	  {
	    sFldPrefix = "o";
	  }

	try
	{
	// Minimum and maximum size are equal, so the field has a fixed length.
	theField.setMaxSize( aMFLD.getAttrAdjLength() );
	theField.setMinSize( aMFLD.getAttrAdjLength() );

	  theField.setComment( aMFLD.getComment() );

	  //Only generate Alpha fields

	    theField.setType( "A" );
	    
	    // System literals are always required. Other fields with an initial value become defaults.
	    if ( aMFLD.getIsSysLiteral() != true )
	      {
	Str strInitialValue = new Str(aMFLD.getInitialValue());
		
	if (strInitialValue.sString.length() != 0)
	  {
	    theField.setValueNoValidate(strInitialValue.sString);

	    theField.setDefault();

	  }
	else
	  {
	    // An empty initial value makes input and output fields optional. Only an unresolved type
	    // makes them required.
	    if (iTgtType == 0)
	      {
		    theField.setOptional();
	      }
	    else if (iTgtType == 1)
	      {
		    theField.setOptional();
	      }
	    else
	      {
		 theField.setRequired();
	      }
	  }
	      }
	    else
	      {
	 theField.setRequired();
	      }
	    //Justification
	    String sJust = aMFLD.getJustify();
	    if(sJust.length() == 0)
	      {
		theField.setJustify("");
	      }
	    else
	      {
		
		//this could be a problem if the 'L' occurs in the name of the value
		if( sJust.indexOf("R") != -1)
		  {
		    theField.setJustify("right");
		  }
		else if( sJust.indexOf("L") != -1)
		  {
		    theField.setJustify("left");
		  }
	      }

	    //Fill character
	    String sFill = aMFLD.getFILL();
	    if( sFill.length() == 0)
	      {
		theField.setFill("");
	      }
	    else  
	      {
		// X'40' and C' ' both map to a blank fill.
		if( sFill.indexOf("X'40'") != -1)
		  {
		    theField.setFill(" ");
		  }
		else if( sFill.indexOf("C' '") != -1)
		  {
		    theField.setFill(" ");
		  }
		else if( sFill.indexOf("C'0'") != -1)
		  {
		    theField.setFill("0");
		  }
		else if (sFill.indexOf("NULL") != -1)
		  {
		    theField.setFill("null");
		  }
	      }
	    }
	catch (Exception e)
	    {
	      e.printStackTrace();
	      // Any failure while building the attributes drops the field entirely.
	      return;
	
	    }	    
	  try
	    {

	      // The name is set only after the attributes succeed. For example, an input field "ABC"
	      // becomes "iABC".
	      theField.setName( sFldPrefix + aMFLD.getName( ) );

	      addToAPI( theNodeToAddTo, theField, iTgtType, addPosition, null );

	    }
	  catch (Exception e)
	    {

	      e.printStackTrace();

	    }
    }

    
}
