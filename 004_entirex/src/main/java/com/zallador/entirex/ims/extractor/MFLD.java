/*
 * Parses one IMS MFS MFLD statement line into a message-field object. The constructor sets the
 * type passed from the enclosing MSG, then init calls trimNameAndKey to strip the label and
 * keyword, and passes each operand token from parseMFSLine to parseToken, which fills attributes,
 * length, fill, justify, name, initial value or comment. System literals get a fixed length from
 * setSystemLiteralLen. After all tokens are read, init derives the attribute-adjusted length. The
 * setters write into Str holders created in init, so init must run before any of them.
 */
package com.zallador.entirex.ims.extractor;

public class MFLD extends MsgBased {
	/**
	 * Str holders for operand values; init creates them and the setters change their text in
	 * place.
	 */
	private Str m_strType;
	private Str m_strSOR;
	private Str m_strNXT;	
	private Str m_strFILL;
	
	/**
	 * Length after attribute adjustment, kept as both an int and text; both are set at the end of
	 * init.
	 */
	private int m_iAttrAdjLength;
	private Str m_strAttrAdjLength;
	/**
	 * Set when a parenthesised operand has no quote on either side of its comma.
	 */
	private boolean m_bIsSysLiteral;
	
    public MFLD(Str aLine, String sSrcFileName, String sTypeFromMSG)
    {
        super(aLine, sSrcFileName);
        init(aLine, sTypeFromMSG);
    }	

    public String getType()                {return m_strType.sString;}
    public String getSOR()                 {return m_strSOR.sString;}
    public String getNXT()                 {return m_strNXT.sString;}
    public String getFILL()                {return m_strFILL.sString;}    
    public boolean getIsSysLiteral()       {return m_bIsSysLiteral;}
    
    public int getAttrAdjLength()          {return m_iAttrAdjLength;}
    public String getAttrAdjLengthS()      {return m_strAttrAdjLength.sString;}	
    
    /**
     * Besides storing the type, this picks the back-lite mode: INPUT selects 2, OUTPUT selects 1,
     * and any other value leaves the mode unchanged.
     */
    public void setType(String sType)                {
    	m_strType.sString = sType;
    	if (m_strType.isEqual(MFSConsts.sMFS_INPUT)) {
    		setBackLiteMode(2);	
    	}else if(m_strType.isEqual(MFSConsts.sMFS_OUTPUT)){
    		setBackLiteMode(1);	
    	}
    }
    public void setSOR(String sSOR)                  {m_strSOR.sString=sSOR;}
    public void setNXT(String sNXT)                  {m_strNXT.sString=sNXT;}
    public void setFILL(String sFILL)                {m_strFILL.sString=sFILL;}     
    
    //-----------------
    private void init(Str aLine, String sTypeFromMSG)    {
        // The holders must exist before setType below, which writes into m_strType.
        m_strType = new Str();
        m_strSOR  = new Str();
        m_strNXT  = new Str();       
        m_strFILL  = new Str();     
        
        setType(sTypeFromMSG);
        
        m_iAttrAdjLength               = 0;
        m_strAttrAdjLength     = new Str();  
        
        trimNameAndKey(aLine);

        // aTok is reused for every token, so it is cleared after each one before parseMFSLine
        // fills it again.
        Str aTok = new Str();
        while(parseMFSLine(aLine,aTok))
        {
            parseToken(aTok);
            aTok.sString = "";
        }
        
        // Example: LTH=10 with an ATTR value containing YES gives an adjusted length of 8; without
        // YES the text form is just the parsed length text.
        m_iAttrAdjLength = getLength();
        if(getAttribs().indexOf(MFSConsts.sMFS_YES) != -1){m_iAttrAdjLength -= 2;m_strAttrAdjLength.sString = Integer.toString(m_iAttrAdjLength);}
        else                                           {m_strAttrAdjLength.sString = getLengthS();}
     }

     /**
      * Keyed operands are tested in a fixed order by substring search, so the first key whose text
      * plus '=' appears anywhere in the token wins; tokens with none of these keys are classified
      * by their first character.
      */
     protected void parseToken(Str aTok)                        {
         if(aTok.isEmpty())return;

         int iFnd = -1;
         int iFrstChar = -1;
         
         if     ((iFnd = aTok.sString.indexOf(MFSConsts.sMFS_ATTR + "=")) != -1)
         {m_strAttribs.sString = aTok.right(iFnd+MFSConsts.sMFS_ATTR.length()+1);}
         
         else if((iFnd = aTok.sString.indexOf(MFSConsts.sMFS_LTH + "=")) != -1)
         {m_strLength.sString = aTok.right(iFnd+MFSConsts.sMFS_LTH.length()+1);}   
         
         else if((iFnd = aTok.sString.indexOf(MFSConsts.sMFS_FILL + "=")) != -1)
         {m_strFILL.sString = aTok.right(iFnd+MFSConsts.sMFS_FILL.length()+1);}   
         
         else if((iFnd = aTok.sString.indexOf(MFSConsts.sMFS_JUST + "=")) != -1)
         {m_strJustify.sString = aTok.right(iFnd+MFSConsts.sMFS_JUST.length()+1);} 
         
         else    
         {
        	 iFrstChar = aTok.getCharAsInt(0);
        	 // getCharAsInt returns -1 when there is no first character to inspect.
        	 if(iFrstChar == -1)return;
        	 
	         switch((char)iFrstChar)
	         {
	             case '\'':
	             {
	                 // A bare quoted literal; the field gets the default name only if nothing
	                 // named it earlier.
	                 setInitialValue(aTok.sString);
	                 if(getName() == null){setName(MFSConsts.sMFS_DFLT_FLD);}
	             }
	             break;
	             case '(':
	             {
	                 // Splits at the first comma. With no comma both sides stay empty, and the
	                 // token falls to the system-literal branch with the default name. Example:
	                 // (F1,'ABC') gives name F1 and initial value 'ABC'; ('ABC',F1) gives the same
	                 // result through the second test.
	                 int iComma = aTok.sString.indexOf(',');
	                 Str strRight = new Str();
	                 Str strLeft = new Str();
	                 if(iComma != -1)
	                 {
	                     strLeft.sString = aTok.left(iComma);
	                     strRight.sString = aTok.right(iComma+1);
	                 }
	                 strLeft.trimL('(');
	                 strRight.trimR(')');
	                 
	                 if(-1 != strRight.sString.indexOf('\''))
	                 {
	                     setInitialValue(strRight.sString);
	                     setName(strLeft.sString);
	                 }
	                 else if(-1 != strLeft.sString.indexOf('\''))
	                 {
	                     setInitialValue(strLeft.sString);
	                     setName(strRight.sString);
	                 }
	                 //system literal check
	                 else    
	                 { 
	                    // Example: (F1,LTSEQ) has no quote, so LTSEQ becomes the initial value and
	                    // setSystemLiteralLen sets the length to 5.
	                    m_bIsSysLiteral = true;
	                    setInitialValue(strRight.sString);//we don't need paranthesis
	                    setName(strLeft.sString);
	                    if(strLeft.isEmpty()){setName(MFSConsts.sMFS_DFLT_FLD);}
	                     
	                    setSystemLiteralLen();
	                 }
	             }
	             break;
	             case ' ':
	             {
	                 // A token that starts with a space is kept as the field comment.
	                 m_strComment.sString = aTok.sString.trim();
	             }
	             break;
	             default:
	             {
	                 // The first plain word without '=' names the field; later ones are ignored
	                 // once a name is set.
	                 if(aTok.sString.indexOf('=') == -1 && getName() == null)
	                   {setName(aTok.sString);}
	             }
	             break;
	         }//switch
         }
    }
    
    /**
     * Column 1 decides the layout. '*' leaves the line as it is. A space means there is no label,
     * so only the keyword is dropped. Any other character means a label precedes the keyword, so
     * both are dropped.
     */
    protected void trimNameAndKey(Str aLine)        {
    	int iSpace = -1;
        int iCol1 = aLine.getCharAsInt(0);  
    	if(iCol1 == -1){ return;}
		
        switch(((char)iCol1))
        {
        	case '*':
        		//do nothing
        		break;
            default:
            {
            	iSpace = aLine.sString.indexOf(' ');
                aLine.sString = aLine.right(iSpace);
                aLine.trimL();
                
                iSpace = aLine.sString.indexOf(' ');
                // With no further space nothing follows the keyword, so the line is emptied.
                if(iSpace != -1){aLine.cutR(iSpace);aLine.trimL();}
                else{aLine.sString = "";}
            } 
            break;
            case ' ':
            {
            	aLine.trimL();
            	iSpace = aLine.sString.indexOf(' ');
                aLine.cutR(iSpace);
                aLine.trimL();
            }
            break;
        }
    }
    
    /**
     * Maps the system-literal name held in the initial value to its field length; a name not
     * listed leaves the length unchanged.
     */
    void setSystemLiteralLen()
    {
    	switch(m_strInitialValue.sString)
    	{
    		case MFSConsts.sMFS_LTSEQ:
    			setLength(5);
    			break;
    		case MFSConsts.sMFS_LTNAME:
    		case MFSConsts.sMFS_TIME:
    		case MFSConsts.sMFS_DATE2:
    		case MFSConsts.sMFS_MMDDYY:
    		case MFSConsts.sMFS_DATE3:
    		case MFSConsts.sMFS_DDMMYY:
    		case MFSConsts.sMFS_DATE4:
    		case MFSConsts.sMFS_YYMMDD:
    		case MFSConsts.sMFS_DATE1Y4:
    		case MFSConsts.sMFS_YYYYDDD:
    		case MFSConsts.sMFS_DATEJUL:
    			setLength(8);
    			break;
    		case MFSConsts.sMFS_DATE1:
    		case MFSConsts.sMFS_YYDDD:
    			setLength(6);
    			break;
    		case MFSConsts.sMFS_DATE2Y4:
    		case MFSConsts.sMFS_MMDDYYYY:
    		case MFSConsts.sMFS_DATEUSA:
    		case MFSConsts.sMFS_DATE3Y4:
    		case MFSConsts.sMFS_DDMMYYYY:
    		case MFSConsts.sMFS_DATEEUR:
    		case MFSConsts.sMFS_DATE4Y4:
    		case MFSConsts.sMFS_YYYYMMDD:
    		case MFSConsts.sMFS_DATEISO:
    			setLength(10);
    			break;
    		case MFSConsts.sMFS_LPAGENO:
    			setLength(4);
    			break;
    		case MFSConsts.sMFS_LTMSG:
    			setLength(14);
    			break;
    	}
    }
}
