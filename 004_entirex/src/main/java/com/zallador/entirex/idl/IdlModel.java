package com.zallador.entirex.idl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * An IdlModel object represents an IDL internally. The parser generates this model during parsing of the
 * IDL. This class wraps an instance of the IDLRoot class, which is the base for the IDL representation and does
 * all updates for addition or deletion of parameters, programs, structures or libraries of that IDL.
 */
public class IdlModel {
    private final IDLRoot root;

    /**
     * Creates an IdlModel object out of the text of the IDL.
     *
     * @param idlText String containing the IDL.
     *
     * @throws ParserException if the IDL could not be parsed for some reason.
     */
    public IdlModel(String idlText) throws ParserException {
        StringReader reader = new StringReader(idlText);
        // No print stream is passed to the parser.
        root = IDLRoot.parse((PrintStream) null, reader, true);
    }

    /**
     * Creates an IdlModel object out of the text of the IDL.
     *
     * @param idlText String containing the IDL.
     * @param addChoiceAlternatives whether choice alternatives are added while parsing.
     *
     * @throws ParserException if the IDL could not be parsed for some reason.
     */
    public IdlModel(String idlText, boolean addChoiceAlternatives) throws ParserException {
        StringReader reader = new StringReader(idlText);
        root = IDLRoot.parse((PrintStream) null, reader, true, addChoiceAlternatives);
    }

    /**
     * Creates an IdlModel object from a Reader stream.
     *
     * @param reader Reader object, that contains the IDL.
     *
     * @throws ParserException if the IDL could not be parsed for any reason.
     */
    public IdlModel(Reader reader) throws ParserException {
       root = IDLRoot.parse((PrintStream) null, reader, true);
    }

    /**
     * Creates an IdlModel object for the input stream.
     *
     * @param idlText InputStream object, that contains the IDL.
     *
     * @throws ParserException if the IDL could not be parsed for any reason.
     */
    public IdlModel(InputStream idlText) throws ParserException {
        // The stream is decoded with the platform default charset.
        Reader reader = new InputStreamReader(idlText);
        root = IDLRoot.parse((PrintStream) null, reader, true);
     }

    /**
     * Returns the root element of the IDL.
     *
     * @return IDLRoot object, the root element of the IDL.
     */
    public IDLRoot getRoot() {
        return root;
    }

    /**
     * Corrects the character positions of the model.
     *
     * @param charIndex int position where to start the update
     * @param increment int number of characters to shift
     */
    public void updatePositions(int charIndex, int increment) {
        // Update the model
        IDLGenerator generator = new IDLGenerator();
        // Delegates the shift of every position from charIndex onward to IDLGenerator.
        generator.correctChar(root, charIndex, increment);
    }

    /**
     * Adds a new Library before the given library.
     *
     * @param newLib new Library object to be inserted.
     * @param idlNode IDLNode as gridposition.
     * @param startPosition int start position of the new element.
     */
    public void addLibrary(IDLLibrary newLib, IDLNode idlNode, int startPosition) {
        if ((newLib != null) && (idlNode != null)) {
            IDLNode parent = idlNode.getParent();

            // Only a library sitting directly under the root is used as the insertion point; any
            // other node is silently ignored.
            if (idlNode instanceof IDLLibrary && parent != null && parent instanceof IDLRoot) {
                // Update the model
                newLib.setPositions(startPosition);
                ((IDLRoot) parent).addLibrary(newLib, idlNode);
            }
        }
    }

    /**
     * Adds a new parameter. Depending on the selected object the parameter might be inserted before the node
     * (selected the child) or added to underlying levels.
     *
     * @param newParameter RPCParam object, new parameter to add.
     * @param idlNode IDLNode selected element from which direction this parameter should be added.
     * @param startPosition int start position of the new element.
     *
     */
    public void addParameter(RPCParam newParameter, IDLNode idlNode, int startPosition) {
        if ((newParameter != null) && (idlNode != null)) {
            // A selected parameter becomes the sibling the new one is inserted before, within
            // whatever container holds it.
            if (idlNode instanceof RPCParam) {
                // Update the model
                newParameter.setPositions(startPosition);

                IDLNode parent = idlNode.getParent();

                if (parent instanceof RPCProgram) {
                    ((RPCProgram) parent).addParameter(newParameter, idlNode);
                } else if (parent instanceof RPCStructure) {
                    ((RPCStructure) parent).addParameter(newParameter, idlNode);
                } else if (parent instanceof RPCParam) {
                    ((RPCParam) parent).addParam(newParameter, idlNode);
                }
            } else if (idlNode instanceof RPCProgram) {
                RPCProgram program = (RPCProgram) idlNode;

                // Update the model
                newParameter.setPositions(startPosition);

                // Inserted before the first child, so the new parameter becomes the first one. An
                // empty container simply gets it appended.
                if (program.hasChildren()) {
                    program.addParameter(newParameter, program.getChildren()[0]);
                } else {
                    program.addParameter(newParameter);
                }
            } else if (idlNode instanceof RPCStructure) {
                RPCStructure structure = (RPCStructure) idlNode;

                // Update the model
                newParameter.setPositions(startPosition);

                // Same rule as for programs: first position when children exist, otherwise
                // appended.
                if (structure.hasChildren()) {
                    structure.addParameter(newParameter, structure.getChildren()[0]);
                } else {
                    structure.addParameter(newParameter);
                }
            }
        }
    }

    /**
     * Adds a new Program to the IDL. The new element will be placed before the IDLNode selected in idlNode.
     * In case the element is a Library circle it is inserted before the first program of the library.
     *
     * @param newProgram RPCProgram element to add.
     * @param idlNode IDLNode selected element from which direction this element should be added.
     * @param startPosition int start position of the new element.
     *
     */
    public void addProgram(RPCProgram newProgram, IDLNode idlNode, int startPosition) {
        if ((newProgram != null) && (idlNode != null)) {
            IDLNode parent = idlNode.getParent();

            // Position on a Program or Structure
            if (((idlNode instanceof RPCProgram) || (idlNode instanceof RPCStructure)) && (parent != null)
                && (parent instanceof IDLLibrary)) {
                // Update the model
                newProgram.setPositions(startPosition);
                ((IDLLibrary) parent).addNode(newProgram, idlNode); // Add before selected program

                // The parent link is set by hand after insertion so the new program points at its
                // library.
                newProgram.setParent(parent);
            } else { // Check if circle was selected
                if (idlNode instanceof IDLLibrary) { // Add before first program of the library
                    IDLLibrary library = (IDLLibrary) idlNode;

                    // Update the model
                    newProgram.setPositions(startPosition);
                    // A selected library puts the new program in front of its first program.
                    library.addNode(newProgram, library.getFirstProgram());

                    newProgram.setParent(idlNode);
                } else if (idlNode instanceof RPCParam) { // Get container - should be an RPCProgram
                    // The container's parent is cast to IDLLibrary, so this path assumes the
                    // parameter belongs to a program or structure held directly by a library.
                    IDLNode container = ((RPCParam) idlNode).getContainerNode();
                    IDLNode parentOfContainer = container.getParent();

                    // Update the model
                    newProgram.setPositions(startPosition);
                    ((IDLLibrary) parentOfContainer).addNode(newProgram, container); // Add before the container

                    newProgram.setParent(parentOfContainer);
                }
            }
        }
    }

    /**
     * Adds a new Structure to the IDL. The new element will be placed before the IDLNode selected in idlNode.
     * In case the element is a Library circle it is inserted before the first structure of the library.
     *
     * @param newStructure RPCStructure Structure element to add.
     * @param idlNode IDLNode selected element from which direction this element should be added.
     * @param startPosition int start position of the new element.
     *
     */
    public void addStructure(RPCStructure newStructure, IDLNode idlNode, int startPosition) {
        if ((newStructure != null) && (idlNode != null)) {
            IDLNode parent = idlNode.getParent();

            // Position on a Structure or Program
            if (((idlNode instanceof RPCProgram) || (idlNode instanceof RPCStructure)) && (parent != null)
                && (parent instanceof IDLLibrary)) {
                // Update the model
                newStructure.setPositions(startPosition);
                ((IDLLibrary) parent).addNode(newStructure, idlNode);

                newStructure.setParent(parent);
            } else { // Check if the library circle was selected
                if (idlNode instanceof IDLLibrary) {
                    IDLLibrary library = (IDLLibrary) idlNode;

                    // Update the model
                    newStructure.setPositions(startPosition);
                    // A selected library puts the new structure in front of its first structure.
                    library.addNode(newStructure, library.getFirstStructure());

                    newStructure.setParent(idlNode);
                } else { // Check if a parameter was selected, then go and get the container, e.g. the program
                    if (idlNode instanceof RPCParam) {
                        // A selected parameter puts the new structure in front of the program or
                        // structure that holds it.
                        IDLNode container = ((RPCParam) idlNode).getContainerNode();
                        IDLNode parentOfContainer = container.getParent();

                        // Update the model
                        newStructure.setPositions(startPosition);
                        ((IDLLibrary) parentOfContainer).addNode(newStructure, container);

                        newStructure.setParent(parentOfContainer);
                    }
                }
            }
        }
    }

    /**
     * Deletes an element. Deletion of the element depends on the location the node is found within the IDL.
     *
     * @param node IDLNode IDLNode element to delete.
     *
     * @return true if the node was found and deleted or false if not.
     */
    public boolean delete(IDLNode node) {
        // A null node throws NullPointerException here.
        IDLNode parent = node.getParent();

        if (node instanceof RPCParam) {
            // A nested parameter is removed from its parameter parent rather than from
            // getParent(), when that parent exists.
            RPCParam parentNode = ((RPCParam) node).getParentNode();

            if (parentNode != null) {
                parent = parentNode;
            }
        }

        // False when no parent is known; otherwise the parent's removeChild decides.
        return (parent == null) ? false
                                : parent.removeChild(node);
    }

    /**
     * Adds a group element as a parent level around existing nodes.
     *
     * @param newGroup RPCParam new Group element to add.
     * @param selectedParameters IDLNode[] list of parameters which serves as marker for reorganization.
     * @param startPosition int start position of the new element (not used).
     *
     */
    public void addGroup(RPCParam newGroup, IDLNode[] selectedParameters, int startPosition) {
        // Expects a non-empty array whose entries share one parent and are all RPCParam instances.
        IDLNode parent = selectedParameters[0].getParent();

        // Parent might also be a group
        if (parent instanceof RPCParam) {
            RPCParam parentParameter = (RPCParam) parent;
            // Inside a group the new group is appended, whereas in a program or structure it takes
            // the first selected parameter's place.
            parentParameter.addParam(newGroup);
        } else if (parent instanceof RPCProgram) {
            RPCProgram parentProgram = (RPCProgram) parent;
            parentProgram.addParameter(newGroup, selectedParameters[0]);
        } else if (parent instanceof RPCStructure) {
            RPCStructure parentStructure = (RPCStructure) parent;
            parentStructure.addParameter(newGroup, selectedParameters[0]);
        }

        // Detach the selected parameters before reparenting so they are not held by two parents.
        for (int i = 0; i < selectedParameters.length; i++) {
            // Remove from old parent
            parent.removeChild(selectedParameters[i]);
        }

        // Add as new parent
        newGroup.setParent(parent);

        // Add parameters to group
        for (int i = 0; i < selectedParameters.length; i++) {
            selectedParameters[i].setParent(newGroup);
            ((RPCParam) selectedParameters[i]).setLevel(((RPCParam) selectedParameters[i]).getLevel() + 1);
            newGroup.addParam((RPCParam) selectedParameters[i]);
        }
    }

    /**
     * Shifts the positions of a node and its subtree.
     *
     * @param node IDLNode element where and below the position should be updated.
     * @param shift int length of the inserted string.
     *
     */
    public void shiftPositions(IDLNode node, int shift) {
        node.shiftPositions(shift, false);
    }

    /**
     * Moves the following nodes so that each one starts at the end of the previous one, keeping the gaps.
     *
     * @param node IDLNode IDLNode element from which all positions are updated.
     * @param endPosition long position where the first node should start.
     *
     */
    public void updatePositions(IDLNode node, long endPosition) {
        // For example, a node spanning 100 to 120 with its successor at 125 keeps a gap of 5. With
        // endPosition 200 the node moves to 200, ends at 220, and the next one starts at 225.
        IDLNode nextNode = node;

        while (nextNode != null) {
            long additionalShift = 0;
            // - get next Node and get difference between endPos of this and startPos of the next one

            IDLNode lookAheadNode = nextNode.getNextNode();

            if (lookAheadNode != null) {
                // Measured before shifting, because the shift changes this node's end position.
                additionalShift = lookAheadNode.getCharStartPos() - nextNode.getSubtreeEndPosition();
            }

            // Move the start position of this node to the end position of the previous one
            nextNode.shiftPositions((int) (endPosition - nextNode.getCharStartPos()), true);

            // Start position for the next node
            endPosition = nextNode.getSubtreeEndPosition() + additionalShift;
            nextNode = nextNode.getNextNode();

            // Stop if we are (again) at the start node
            // - e.g. if a deletion is done for a program nextNode will be the program again and we do not want to loop
            if (node.equals(nextNode)) {
                break;
            }
        }
    }

    /**
     * Shifts the positions of all nodes following the given one.
     *
     * @param node IDLNode element from which on all positions of the next nodes are updated.
     * @param shift int length of the inserted string.
     *
     */
    public void updatePositions(IDLNode node, int shift) {
        // The start node keeps its positions; only the nodes after it move by shift, and only
        // their own start and end, not their subtrees.
        IDLNode nextNode = node;
        boolean firstNode = true;

        while (nextNode != null) {
            if (firstNode) {
                firstNode = false;
            } else {
                nextNode.setCharStartPos(nextNode.getCharStartPos() + shift);
                nextNode.setCharEndPos(nextNode.getCharEndPos() + shift);
            }

            // Walks with getNextNode1, a different traversal from the getNextNode used by the long
            // overload.
            nextNode = nextNode.getNextNode1();

            // Stop if we are (again) at the start node
            if (node.equals(nextNode)) {
                break;
            }
        }
    }
}

// class IdlModel
