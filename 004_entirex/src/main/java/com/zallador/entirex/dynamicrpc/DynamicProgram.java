/*
 * Parses one program's metadata string into FormatBufferEntries and derives from them flat lists
 * of parameter names, IDL types and Java type names, split into input and output. The constructor
 * takes names, format buffer and header from the program string. A COBOL mapping, if present,
 * replaces the format buffer; otherwise a choice string or the plain buffer is used. Only the
 * plain buffer path applies the PLI sign rule. call runs one RPC on a DynamicRPCService: header,
 * input marshalling, send, then output unmarshalling. The parameter lists are built once, and the
 * getters return the stored instances.
 */
package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.base.ExtendedSettings;
import com.zallador.entirex.rpcbridge.MappingData;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Contains the format-buffer entries of a program of IDL metadata.
 * 
 */
@SuppressWarnings("javadoc")
public class DynamicProgram {

	// parameters
	private ArrayList<String> inputParameterTypes;
	private ArrayList<String> inputParameterTypesString;
	private ArrayList<String> inputParameterNames;
	private ArrayList<String> inputParameterIdls;
	private ArrayList<String> outputParameterTypes;
	private ArrayList<String> outputParameterTypesString;
	private ArrayList<String> outputParameterNames;
	private ArrayList<String> outputParameterIdls;
	// Metadata
	private String name;
	private String format;
	private String[] headerInfos;
	private FormatBufferEntries fpe;
	private MappingData cobolMetadata;
	
	private String detailedSVMError;
	
	DynamicProgram(final String name, final DynamicLibrary library,
			final String programInfos, final MappingData programCobolMetadata,
			final boolean reliable, final String programChoiceInfos)
			throws MetaDataException {
		try {
			if (programInfos == null) {
				throw new MetaDataException("No metadata for program " + name);
			}
			this.name = name;
			this.cobolMetadata = programCobolMetadata;
			// With limit 3, any further semicolons stay in the third part, e.g.
			// "A,B;fmt;h1;h2;h3;h4;h5;h6;h7" gives names "A,B", buffer "fmt" and a header part
			// that splits into seven fields.
			final String[] s = programInfos.split(";", 3);
			if (s!=null && s.length != 3) {
				throw new MetaDataException(
						"Illegal metadata for program " + name + ", length=" + s.length);
			}
			final StringTokenizer names = new StringTokenizer(s[0],",");
			String formatBuffer = s[1];
			// The mapping's buffer replaces s[1] for both the stored format and the entries built
			// below.
			if (programCobolMetadata != null) {
				formatBuffer = programCobolMetadata.getFormatBuffer();
			}
			this.format = formatBuffer;
			this.headerInfos = s[2].split(";");
			if (headerInfos!=null && headerInfos.length != 7) {
				throw new MetaDataException(
						"Illegal header in metadata for program " + name + ", length=" + (headerInfos == null ? 0 : headerInfos.length));
			}
			if (programCobolMetadata != null) {
				fpe = FormatBufferParser.createEntries(programCobolMetadata, names);
			}
			else {
				// Only the second segment of the choice string is parsed into entries, while
				// format still holds s[1].
				if (programChoiceInfos != null) {
					final String[] sc = programChoiceInfos.split(";", 3);
					if (sc != null && sc.length != 3) {
						throw new MetaDataException("Illegal metadata (choice) for program "
								+ name + ", length=" + sc.length);
					}
					fpe = FormatBufferParser.createEntries(sc[1],names);
				}
				else {
					fpe = FormatBufferParser.createEntries(formatBuffer, names);
					modifyFormatBufferEntriesForPliMarshalling();
				}
			}
			inputParameterTypes = new ArrayList<String>();
			inputParameterTypesString = new ArrayList<String>();
			inputParameterNames = new ArrayList<String>();
			inputParameterIdls = new ArrayList<String>();
			// addNames and addTypes skip hidden elements and treat redefine groups the same way,
			// so position i in the name, IDL and type lists describes the same field.
			for (int j = 0; j < fpe.size(); j++) {
				final FormatBufferEntry fp = fpe.getEntry(j);
				if (fp.isIn() && !fp.isHidden()) {
					addTypes(fp, inputParameterTypes, "", false);
					addTypes(fp, inputParameterTypesString, "", true);
					addNames(fp, inputParameterNames, inputParameterIdls, "", "");
				}
			}
			outputParameterTypes = new ArrayList<String>();
			outputParameterTypesString = new ArrayList<String>();
			outputParameterNames = new ArrayList<String>();
			outputParameterIdls = new ArrayList<String>();
			for (int j = 0; j < fpe.size(); j++) {
				final FormatBufferEntry fp = fpe.getEntry(j);
				if (fp.isOut() && !fp.isHidden()) {
					// The first visible output entry of a reliable program fails construction.
					if (reliable) {
						throw new MetaDataException(
								"Reliable program " + name + " has output parameter(s)");
					}
					addTypes(fp, outputParameterTypes, "", false);
					addTypes(fp, outputParameterTypesString, "", true);
					addNames(fp, outputParameterNames, outputParameterIdls, "", "");
				}
			}
			// The library's SVM error text is copied at construction; a null becomes "".
			detailedSVMError = library.getDetailedSVMError();
			if (detailedSVMError == null)
				detailedSVMError = "";
		} catch (final FormatBufferException e) {
			throw new MetaDataException(
					"Exception during processing of metadata for program "
							+ name + ": " + e);
		}
	}
	
	private void modifyFormatBufferEntriesForPliMarshalling() {
		// The property defaults to "COBOL"; only "PLI", in any case, changes the entries.
		if ("PLI".equalsIgnoreCase(System.getProperty("watt.com.zallador.entirex.wmadapter.marshalling", "COBOL"))) {
			for (int j = 0; j < fpe.size(); j++) {
				modifyFormatBufferEntriesForPliMarshalling(fpe.getEntry(j));
			}
		}
	}

	/**
	 * Recurses into groups; only T_N leaves that are not positive get sign LS, and every other
	 * entry is left as it is.
	 */
	private void modifyFormatBufferEntriesForPliMarshalling(final FormatBufferEntry entry) {
		if (entry.isGroup()) {
			final FormatBufferEntries groupElements = entry.getGroupElements();
			for (int i = 0; i < groupElements.size(); i++) {
				modifyFormatBufferEntriesForPliMarshalling(groupElements.getEntry(i));
			}
		}
		else {
			if (entry.getType() == FormatBufferEntry.T_N &&
				!entry.isPositive()) {
				entry.setCobSign(AttributList.CobSign.LS);
			}
		}
	}

	/**
	 * The header must be built before marshalling. Every input entry is marshalled before r.call
	 * and every output entry after it, so an entry that is both is handled twice. Hidden entries
	 * are marshalled too, unlike in the parameter lists.
	 */
	void call(final DynamicRPCService r, final Object inputHandle, final Object outputHandle, final CallParameters params)
			throws DynamicRPCException, BrokerException {
		try {
			r.buildHeader(this);
			final DynamicMarshaller marshaller = r.getMarshaller();
			marshaller.setCallParameters(params);
			for (int j = 0; j < fpe.size(); j++) {
				final FormatBufferEntry fp = fpe.getEntry(j);
				if (fp.isIn()) {
					marshaller.marshaltoRPC(fp, inputHandle);
				}
			}
			r.call(this);
			for (int j = 0; j < fpe.size(); j++) {
				final FormatBufferEntry fp = fpe.getEntry(j);
				if (fp.isOut()) {
					marshaller.marshalfromRPC(fp, outputHandle);
				}
			}
		}
		catch (final RPCMessageException e) {
			throw new RPCCallException(e.toString());
		}
	}

	public String getName() {
		String pname = name;
		// With the setting on, e.g. "CALC{2}" becomes "CALC"; a name that starts with '{' is left
		// unchanged because the index must be above 0.
		if (ExtendedSettings.IS_IGNORE_DUPLICATE_PROGRAM && name.endsWith("}")) {
    		final int i = name.indexOf('{');
    		if (i>0) {
    			pname = name.substring(0, i);
    			Dump.log("Change program name from "+name+" to "+pname, 2);
    		}
    	}
		return pname;
	}
	
	public FormatBufferEntries getFormatBufferEntries() {
		return fpe;
	}
	
    ArrayList<String> getInputParameterNames() {
        return inputParameterNames;
    }

    ArrayList<String> getInputParameterTypes(final boolean mapToString) {
    	if (mapToString) {
    		return inputParameterTypesString;
    	}
        return inputParameterTypes;
    }

    ArrayList<String> getInputParameterIdls() {
        return inputParameterIdls;
    }

    ArrayList<String> getOutputParameterNames() {
        return outputParameterNames;
    }

    ArrayList<String> getOutputParameterTypes(final boolean mapToString) {
    	if (mapToString) {
    		return  outputParameterTypesString;
    	}
        return outputParameterTypes;
    }

    ArrayList<String> getOutputParameterIdls() {
        return outputParameterIdls;
    }

    /**
     * Builds dotted paths with one "[]" per dimension, e.g. field F inside one-dimensional group G
     * with IDL types GT and FT gives name "G[].F" and IDL "GT.FT". For a redefine group, only its
     * first visible element is used; if all are hidden, the group itself is processed below.
     */
    private void addNames(final FormatBufferEntry fp, final ArrayList<String> names,
            final ArrayList<String> idls, final String prefix, final String idlPrefix) {
    	if (fp.isRedefineGroup()) {
    		final FormatBufferEntries ge = fp.getGroupElements();
    		for (int i=0;i<ge.size();i++) {
    			if (!ge.getEntry(i).isHidden()) {
    				addNames(ge.getEntry(i), names, idls, prefix, idlPrefix);
    				return;
    			}
    		}
    	}
        if (!fp.isHidden()) {
        	final StringBuilder buffer = new StringBuilder();
        	// MPO alternatives get no array suffix.
        	if (!fp.isMpoAlternative()) {
        		for (int i = fp.getNumberDimensions(); i > 0; i--) {
        			buffer.append("[]");
        		}
        	}
        	final String indices = buffer.toString();
            if (fp.isGroup()) {
                final FormatBufferEntries ge = fp.getGroupElements();
                for (int i = 0; i < ge.size(); i++) {
                    addNames(ge.getEntry(i), names, idls, prefix + fp.getName() + indices + '.',
                            idlPrefix + fp.getIDLType() + ".");
                }
            } else {
                names.add(prefix + fp.getName() + indices);
                idls.add(idlPrefix + fp.getIDLType());
            }
        }
    }

    /**
     * postfix carries the array suffix of enclosing groups down to the leaves and comes before the
     * leaf's own, e.g. a one-dimensional String field inside a one-dimensional group gives
     * "java.lang.String[][]".
     */
    private void addTypes(final FormatBufferEntry fp, final ArrayList<String> types, final String postfix, final boolean mapToString) {
    	if (fp.isRedefineGroup()) {
    		final FormatBufferEntries ge = fp.getGroupElements();
    		for (int i=0;i<ge.size();i++) {
    			if (!ge.getEntry(i).isHidden()) {
    				addTypes(ge.getEntry(i), types, postfix, mapToString);
    				return;
    			}
    		}
    	}
        if (!fp.isHidden()) {
        	final StringBuilder buffer = new StringBuilder(postfix);
        	if (!fp.isMpoAlternative()) {
        		for (int i = fp.getNumberDimensions(); i > 0; i--) {
        			buffer.append("[]");
        		}
        	}
        	final String indices = buffer.toString();
            if (fp.isGroup()) {
                final FormatBufferEntries ge = fp.getGroupElements();
                for (int i = 0; i < ge.size(); i++) {
                    addTypes(ge.getEntry(i), types, indices, mapToString);
                }
            } else {
                String t = "";
                // In string mode every leaf maps to String except binary types, which stay Object.
                if (mapToString) {
                    switch (fp.getType()) {
                    	case FormatBufferEntry.T_B:
                    	case FormatBufferEntry.T_BV:
                    		t = "java.lang.Object";
                    		break;
                    	default:
                    		t = "java.lang.String";
                    }                
                } else {
                	switch (fp.getType()) {
	                    case FormatBufferEntry.T_A:
	                    case FormatBufferEntry.T_AV:
	                    case FormatBufferEntry.T_K:
	                    case FormatBufferEntry.T_KV:
	                    case FormatBufferEntry.T_U:
	                    case FormatBufferEntry.T_UV:
	                    	t = "java.lang.String";
	                    	break;
	                    case FormatBufferEntry.T_B:
	                    case FormatBufferEntry.T_BV:
	    					t = "java.lang.Object";
							break;
	                    case FormatBufferEntry.T_N:
	                    case FormatBufferEntry.T_P:
	                    	// e.g. a field with 10 digits before the point and none after maps to
	                    	// Long; one with 2 digits after it maps to String.
	                    	if (fp.getLengthBefore() <= 19 && fp.getLengthAfter() == 0) {
	                    		t = "java.lang.Long";
	                    	} else {
	                    		t = "java.lang.String";
	                    	}
	                    	break;
	                    case FormatBufferEntry.T_I1:
	                    	t = "java.lang.Integer";
	                    	break;
	                    case FormatBufferEntry.T_I2:
	                    	t = "java.lang.Integer";
	                    	break;
	                    case FormatBufferEntry.T_I4:
	                    	t = "java.lang.Integer";
	                    	break;
	                    case FormatBufferEntry.T_F4:
	                    	t = "java.lang.Float";
	                    	break;
	                    case FormatBufferEntry.T_F8:
	                    	t = "java.lang.Double";
	                    	break;
	                    case FormatBufferEntry.T_D:
	                    case FormatBufferEntry.T_T:
	                    	t = "java.lang.String";
	                    	break;
	                    case FormatBufferEntry.T_L:
	                    	t = "java.lang.Boolean";
	                    	break;
	                    default:
	                    	// An unknown type adds descriptive text in place of a class name and
	                    	// does not throw.
	                    	t = "Unknown type "+fp.getName();
                    }
                }
                types.add(t + indices);
            }
        }
    }
    
    /**
     * Never returns null; with no COBOL mapping a new empty MappingData is returned on each call.
     */
    MappingData getCobolMetadata() {
    	if (this.cobolMetadata==null) {
    		return new MappingData();
    	}
    	return this.cobolMetadata;
    }

	String[] getHeaderInfos() {
		// A copy, so callers cannot change the stored header fields.
		return this.headerInfos.clone();
	}

	public String getFormat() {
		return this.format;
	}
	
	String getDetailedSVMError() {
		return detailedSVMError;
	}

}
