/*
 * Parses an IMS MFS source file into a tree while feeding an IDL generator. ProcessSrc reads
 * statements and hands FMT and MSG sections to ProcessFMT and ProcessMSG, which read up to their
 * end statement and pass DO...ENDDO loops to the two DoEndDo helpers. ProcessFMT and ProcessMSG
 * write the line where they stopped back into the Str they were given, so the caller knows where
 * reading ended. Formats go under the FMTs node, input messages under Mids and output messages
 * under Mods. With auto-convert on, the message counts decide which messages become transactions,
 * and each is written as a program before the source and generator are closed.
 */
package com.zallador.entirex.ims.extractor;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/** 
 * class MFSData contains all info found in a IMS/MFS source file.<br>
 *
 */

public class MFSData extends ImprtFile{
	/**
	 * Created by ProcessSrc on an auto-convert run if it is still null at that point.
	 */
	protected MSGtoCfg		m_theMSGtoCfg	= null;

	/**
	 * Receives the library name, trace comments and one program per transaction, and is closed at
	 * the end of a successful ProcessSrc.
	 */
	private final MFStoIDL idlGen;
	private final MisNode m_FMTsNode;
	private final MisNode m_MidsNode;
	private final MisNode m_ModsNode;

	public MFSData(String sName, MFStoIDL idlGen) throws IOException
	{
		super(sName);
	    this.idlGen = idlGen;
	    
	    // Only the last path component, without directories, names the library.
	    String name = new File(sName).getName();
		idlGen.writeLibrary(name);
		
		m_FMTsNode = new MisNode("FMTs");
		m_MidsNode = new MisNode("Mids");
		m_ModsNode = new MisNode("Mods");

		// The three group nodes are added to the inherited root node in the order formats, input
		// messages, output messages.
		m_RootNode.add(m_FMTsNode);
		m_RootNode.add(m_MidsNode);
		m_RootNode.add(m_ModsNode);
	}
	
	public MisNode getFMTsNode() {
	  return m_FMTsNode;
	}

	public MisNode getMidsNode() {
	  return m_MidsNode;
	}
	
	public MisNode getModsNode() {
	  return m_ModsNode;
	}
	
	@Override
	public void ProcessSrc(boolean bAutoConvert) 
	{
		Str					aLine			= new Str();	
		KeyAndName			aKeyAndName		= new KeyAndName();	
		
		// The loop ends when GetNextLine returns an empty statement, at the end of the file.
		do
		{
			try {
				aLine.empty();			
				aLine.sString=GetNextLine().sString;
				aKeyAndName.clear();
				GetNameAndKey(aLine.sString, aKeyAndName);
				idlGen.writeComment("key="+aKeyAndName.sKey+" name="+aKeyAndName.sName);
				if( Str.isEqual("FMT",aKeyAndName.sKey) ) 
				{
					// ProcessFMT consumes lines through its end statement and leaves the last line
					// it read in aLine, so the loop condition tests that line rather than the FMT
					// statement.
					FMT aFMT		= ProcessFMT(aLine);
					if(aFMT!=null) m_FMTsNode.add(aFMT);
				}
				else if( Str.isEqual("MSG",aKeyAndName.sKey) ) 
				{
					MSG aMSG		= ProcessMSG(aLine);
					if(aMSG!=null) {
					    // Messages whose type is neither INPUT nor OUTPUT are parsed but kept in
					    // neither group.
					    if( Str.isEqual(aMSG.getType(),"INPUT") )
					        m_MidsNode.add(aMSG);
					    else if( Str.isEqual(aMSG.getType(),"OUTPUT") )
					        m_ModsNode.add(aMSG);
					}
				}
			} catch (IOException e) {
				// Returning here also skips closing this file and the IDL generator at the end of
				// the method.
				IOExpHandler(e);
				return;
			}
		}	while( !aLine.isEmpty() );
		if(bAutoConvert) 
		{
			int							iMidCnt, iModCnt;
			Enumeration<MisNode> enumAllMids, enumAllMods;
			MSG aMid, aMod;
			if(m_theMSGtoCfg==null) m_theMSGtoCfg = new MSGtoCfg();
			iMidCnt		= m_MidsNode.getChildCount();
			iModCnt		= m_ModsNode.getChildCount();
			enumAllMids = m_MidsNode.children();
			enumAllMods = m_ModsNode.children();
			idlGen.writeComment("/* iMidCnt="+iMidCnt+" iModCnt="+iModCnt);

			// Registration rule: one input and one output registers only that input; two or more
			// inputs with at least one output, or any inputs with no outputs, registers every
			// input; one input with several outputs, or outputs only, registers every output; no
			// messages registers nothing. For example, 3 inputs and 0 outputs registers all three
			// inputs.
			if( iMidCnt==1 && iModCnt==1 )
			{
				m_theMSGtoCfg.addMSG(m_MidsNode.getChildAt(0));
			} 
			else if( iMidCnt>1 && iModCnt==1 || iMidCnt>1 && iModCnt>1 || iMidCnt>0 && iModCnt==0 ) 
			{
				while( enumAllMids.hasMoreElements() ) 
				{
					try 
					{
						aMid = (MSG)enumAllMids.nextElement();
						if(aMid != null) 
							m_theMSGtoCfg.addMSG(aMid);
					}
					catch(NoSuchElementException e) 
					{
						break;
					}
				}
			}
			else if( iMidCnt==1 && iModCnt>1 || iMidCnt==0 && iModCnt>0 ) 
			{
				while( enumAllMods.hasMoreElements() ) 
				{
					try 
					{
						aMod = (MSG)enumAllMods.nextElement();
						if(aMod == null) continue;
						else m_theMSGtoCfg.addMSG(aMod);
					} 
					catch(NoSuchElementException e) 
					{
						break;
					}
				}
			}

			DMTran			aTran;
			Vector<DMTran>	theTrans				= m_theMSGtoCfg.getTrans();
			Enumeration<DMTran>	enumOfTrans		= theTrans.elements();

			while (enumOfTrans.hasMoreElements() ) 
			{
				try 
				{
					aTran = enumOfTrans.nextElement();
					if(aTran == null) continue;
					else
					{
						// When there is exactly one output and at least one input, that output is
						// converted into the transaction with flag 1. When there is one input and
						// several outputs, the input is converted with flag 0. Other combinations
						// convert nothing here.
						if( iMidCnt==1 && iModCnt==1 ) 
						{
							m_theMSGtoCfg.ConvertMSG(m_ModsNode.getChildAt(0), aTran, 1);
						} 
						else if( iMidCnt>1 && iModCnt==1 ) 
						{
							m_theMSGtoCfg.ConvertMSG(m_ModsNode.getChildAt(0), aTran, 1);
						}
						else if( iMidCnt==1 && iModCnt>1 ) 
						{
							m_theMSGtoCfg.ConvertMSG(m_MidsNode.getChildAt(0), aTran, 0);
						}
						// Runs for every non-null transaction, whether or not a conversion
						// happened above.
						idlGen.writeProgram(aTran);
					}
				}
				catch(NoSuchElementException e) 
				{
					break;
				}
			}
		} // fi (bAutoConvert)
		try {
			close();
			idlGen.close();
		} catch (IOException e) {
			IOExpHandler(e);
			return;
		}
	}
	
	private FMT ProcessFMT(Str aLine)
	{
		// The three groups are added before any line is read, so the FMT has Unprotected,
		// Protected and Static children in that order even if the section ends at once.
		FMT					aFMT			= new FMT(aLine,getFileName());
		OrgNode				aUnproNode, aProNode, aStaticNode;
		Str					aNextLine		= new Str();
		DFLD aDFLD;
		KeyAndName			aKeyAndName		= new KeyAndName();	
		aUnproNode = new OrgNode("Unprotected");
		aProNode = new OrgNode("Protected");
		aStaticNode = new OrgNode("Static", 0);

		aFMT.add(aUnproNode);
		aFMT.add(aProNode);
		aFMT.add(aStaticNode);
		try {
			aNextLine.sString=GetNextLine().sString;
		} catch (IOException e) {
			IOExpHandler(e);
			return aFMT;
		}
		GetNameAndKey(aNextLine.sString, aKeyAndName);
		// The DFLD, DO and DEV branches read their own next line and continue. Other statements
		// fall through to the shared read at the bottom, the only place where an empty line stops
		// the loop.
		while( !Str.isEqual("FMTEND",aKeyAndName.sKey) ) 
		{
			// build FMT here
			if( Str.isEqual("DFLD",aKeyAndName.sKey) ) 
			{
				aDFLD = new DFLD(aNextLine,getFileName());
				// The width comes from the model set by an earlier DEV statement: model 5 gives
				// 132 columns and any other model 80, so a DFLD placed before DEV is laid out at
				// 80.
				int			iMaxScrnCols = 80;
				if( aFMT.getModel() == 5 )
					iMaxScrnCols = 132;
				aDFLD.calcOffset(iMaxScrnCols);
				if(aDFLD != null) 
				{
					// The back-light mode picks the group: 1 goes to Protected, 2 to Unprotected
					// and 3 to Static. Any other mode leaves the field out of the format.
					switch( aDFLD.getBackLiteMode() ) 
					{
					case 1:
						aProNode.add(aDFLD);
						break;
					case 2:
						aUnproNode.add(aDFLD);
						break;
					case 3:
						aStaticNode.add(aDFLD);
						break;
					default:
					}
				}
				aNextLine.empty();
				try {
					aNextLine.sString=GetNextLine().sString;
				} catch (IOException e) {
					IOExpHandler(e);
					return aFMT;
				}
				aKeyAndName.clear();
				GetNameAndKey(aNextLine.sString, aKeyAndName);
				continue;
			}
			else if( Str.isEqual("DO",aKeyAndName.sKey) )
			{
				// The loop's fields come back split into sub-loops by type, and each non-null
				// sub-loop joins its matching group. A loop that mixes protected and unprotected
				// fields therefore appears in both groups.
				FMTDo aFMTDoLoop = ProcessFMTDoEndDo(aNextLine);
				FMTDo	theProNode = aFMTDoLoop.getProNode();
				FMTDo	theUnProNode = aFMTDoLoop.getUnProNode();
				FMTDo	theStaticNode = aFMTDoLoop.getStaticNode();
				if(theProNode!=null) 
				{
					aProNode.add(theProNode);
				}
				if(theUnProNode!=null) 
				{
					aUnproNode.add(theUnProNode);
				}
				if(theStaticNode!=null) 
				{
					aStaticNode.add(theStaticNode);
				}
				aNextLine.empty();
				try {
					aNextLine.sString=GetNextLine().sString;
				} catch (IOException e) {
					IOExpHandler(e);
					return aFMT;
				}
				aKeyAndName.clear();
				GetNameAndKey(aNextLine.sString, aKeyAndName);
				continue;
			}
			// end build FMT
			else if( Str.isEqual("DEV",aKeyAndName.sKey) )
			{
				FMTDEV aDEV = new FMTDEV(aNextLine,getFileName());
				aFMT.setDvcType(aDEV.getType());
				aFMT.setIs3270(aDEV.getIs3270());
				aFMT.setModel(aDEV.getModel());
				aNextLine.empty();
				try {
					aNextLine.sString=GetNextLine().sString;
				} catch (IOException e) {
					IOExpHandler(e);
					return aFMT;
				}
				aKeyAndName.clear();
				GetNameAndKey(aNextLine.sString, aKeyAndName);
				continue;
			}
			else if( Str.isEqual("MSG",aKeyAndName.sKey) || Str.isEqual("FMT",aKeyAndName.sKey)  )
			{
				break;
			}
			aNextLine.empty();
			try {
				aNextLine.sString=GetNextLine().sString;
			} catch (IOException e) {
				IOExpHandler(e);
				return aFMT;
			}
			if(aNextLine.isEmpty()) break;
			aKeyAndName.clear();
			GetNameAndKey(aNextLine.sString, aKeyAndName);
		}

		// Hands the terminating line (FMTEND, MSG, FMT or empty) back to ProcessSrc, whose loop
		// condition tests it.
		aLine.sString = aNextLine.sString;
		return aFMT;
	}
	
	private MSG ProcessMSG(Str aLine)
	{
		MSG	aMSG = new MSG(aLine,getFileName());
		Str	aNextLine = new Str();
		try {
			aNextLine.sString = GetNextLine().sString;
		} catch (IOException e) {
			IOExpHandler(e);
			return aMSG;
		}
		KeyAndName aKeyAndName = new KeyAndName();
		GetNameAndKey(aNextLine.sString, aKeyAndName);
		// Follows the same reading pattern as ProcessFMT, ending at MSGEND, and also echoes each
		// statement's key and name to the generator as a comment.
		while( !Str.isEqual("MSGEND",aKeyAndName.sKey) )
		{
			idlGen.writeComment("/* key="+aKeyAndName.sKey+" name="+aKeyAndName.sName);
			if( Str.isEqual("MFLD",aKeyAndName.sKey) )
			{
				MFLD aMFLD = new MFLD(aNextLine,getFileName(), aMSG.getType());
				// A field literally named TxDfltFld, or one with a nonzero length and no name,
				// gets the message's next generated name, for example TxDfltFld0001 for the first.
				if( Str.isEqual(aMFLD.getName(),"TxDfltFld")) // we do not add fld without a name.
				{
					aMFLD.setName(aMSG.buildDfltFldName().sString);
				}
				if( aMFLD.getLength()!=0 && aMFLD.getName()==null ) // we do not add fld without a name.
				{
					aMFLD.setName(aMSG.buildDfltFldName().sString);
				}
				// SOR and NXT always come from the message and replace any value on the field.
				// FILL is inherited only when the field's own FILL is the empty string.
				aMFLD.setSOR(aMSG.getSOR());
				aMFLD.setNXT(aMSG.getNXT());
				if(("").equals(aMFLD.getFILL())) aMFLD.setFILL(aMSG.getFILL());
				aMSG.add(aMFLD);
				aNextLine.empty();
				try {
					aNextLine.sString=GetNextLine().sString;
				} catch (IOException e) {
					IOExpHandler(e);
					return aMSG;
				}
				aKeyAndName.clear();
				GetNameAndKey(aNextLine.sString, aKeyAndName);
				continue;
			}
			else if( Str.isEqual("DO",aKeyAndName.sKey) )
			{
				// Loop fields are named against this same message, so default-name numbering
				// continues across plain and loop fields.
				MSGDo aMSGDoLoop = ProcessMSGDoEndDo(aNextLine, aMSG);
				aMSG.add(aMSGDoLoop);
				aNextLine.empty();
				try {
					aNextLine.sString=GetNextLine().sString;
				} catch (IOException e) {
					IOExpHandler(e);
					return aMSG;
				}
				aKeyAndName.clear();
				GetNameAndKey(aNextLine.sString, aKeyAndName);
				continue;
			}
			else if( Str.isEqual("MSG",aKeyAndName.sKey) || Str.isEqual("FMT",aKeyAndName.sKey) )
			{
				break;
			}
			aNextLine.empty();
			try {
				aNextLine.sString=GetNextLine().sString;
			} catch (IOException e) {
				IOExpHandler(e);
				return aMSG;
			}
			if(aNextLine.isEmpty()) break;
			aKeyAndName.clear();
			GetNameAndKey(aNextLine.sString, aKeyAndName);
		}
		aLine.sString = aNextLine.sString;
		idlGen.writeComment("/* msg "+aMSG);
		return aMSG;
	}
	
	private FMTDo ProcessFMTDoEndDo(Str aLine)
	{
		FMTDo			aFMTDo = new FMTDo(aLine,getFileName());
		Str				aNextLine = new Str();
		KeyAndName		aKeyAndName = new KeyAndName();
		DFLD			aDFLD;
		
		try {
			aNextLine.sString = GetNextLine().sString;
		} catch (IOException e) {
			IOExpHandler(e);
			return aFMTDo;
		}
		GetNameAndKey(aNextLine.sString, aKeyAndName);
		// Every line before ENDDO is read and only DFLD lines are kept; an empty line ends the loop.
		while( !Str.isEqual("ENDDO", aKeyAndName.sKey) )
		{
			if( Str.isEqual("DFLD",aKeyAndName.sKey) ) 
			{
				aDFLD = new DFLD(aNextLine,getFileName());
				// Each field records the loop count text from the DO statement.
				aDFLD.setFMTDo(aFMTDo.getLoopCntS());
				aFMTDo.add(aDFLD);
				// The field goes into the whole loop node and also into the sub-loop for its
				// back-light mode, which ProcessFMT places in the matching group. Fields with
				// modes outside 1 to 3 stay only in the whole loop.
				FMTDo theTypeSpecificFMTDo = null;
				switch( aDFLD.getBackLiteMode() ) 
				{
				case 1:
					theTypeSpecificFMTDo = aFMTDo.genProNode();
					theTypeSpecificFMTDo.add(aDFLD);
					break;
				case 2:
					theTypeSpecificFMTDo = aFMTDo.genUnProNode();
					theTypeSpecificFMTDo.add(aDFLD);
					break;
				case 3:
					theTypeSpecificFMTDo = aFMTDo.genStaticNode();
					theTypeSpecificFMTDo.add(aDFLD);
					break;
				default:
				}
			}
				
				aNextLine.empty();
				try {
					aNextLine.sString = GetNextLine().sString;
				} catch (IOException e) {
					IOExpHandler(e);
					return aFMTDo;
				}
				if(aNextLine.isEmpty()) break;
				aKeyAndName.clear();
				GetNameAndKey(aNextLine.sString, aKeyAndName);
		}
		// On ENDDO the caller's line is left as the DO statement; otherwise the empty line that
		// ended reading is written back.
		if( !Str.isEqual("ENDDO", aKeyAndName.sKey) )
		{
			aLine.sString = aNextLine.sString;
		}

		return aFMTDo;
	}
	
	private MSGDo ProcessMSGDoEndDo(Str aLine, MSG aMSG)
	{
		// The loop takes the owning message's type, and its fields get default names and inherited
		// SOR, NXT and FILL from the owning message, as in ProcessMSG.
		MSGDo			aMSGDo = new MSGDo(aLine, getFileName(), aMSG.getType());
		Str				aNextLine = new Str();
		KeyAndName		aKeyAndName = new KeyAndName();
		
		try {
			aNextLine.sString = GetNextLine().sString;
		} catch (IOException e) {
			IOExpHandler(e);
			return aMSGDo;
		}
		GetNameAndKey(aNextLine.sString, aKeyAndName);
		// As in the format DO loop, only MFLD lines are kept before ENDDO; an empty line ends the loop.
		while( !Str.isEqual("ENDDO", aKeyAndName.sKey) )
		{
			if( Str.isEqual("MFLD",aKeyAndName.sKey) )
			{
				MFLD aMFLD = new MFLD(aNextLine,getFileName(), aMSG.getType());
				if( Str.isEqual(aMFLD.getName(),"TxDfltFld")) // we do not add fld without a name.
				{
					aMFLD.setName(aMSG.buildDfltFldName().sString);
				}
				if( aMFLD.getLength()!=0 && aMFLD.getName()==null ) // we do not add fld without a name.
				{
					aMFLD.setName(aMSG.buildDfltFldName().sString);
				}
				aMFLD.setSOR(aMSG.getSOR());
				aMFLD.setNXT(aMSG.getNXT());
				if(("").equals(aMFLD.getFILL())) aMFLD.setFILL(aMSG.getFILL());
				aMSGDo.add(aMFLD);
			}
				aNextLine.empty();
				try {
					aNextLine.sString=GetNextLine().sString;
				} catch (IOException e) {
					IOExpHandler(e);
					return aMSGDo;
				}
				if(aNextLine.isEmpty()) break;
				aKeyAndName.clear();
				GetNameAndKey(aNextLine.sString, aKeyAndName);
		}
		if( !Str.isEqual("ENDDO", aKeyAndName.sKey) )
		{
			aLine.sString = aNextLine.sString;
		}

		return aMSGDo;
	}
}
