/*
 * Fixed set of five action values, each a single shared instance, so they can be compared by
 * identity; toString gives the action name.
 */
package com.zallador.entirex.idl;

public final class IDLAction {
	
	public final static IDLAction INSERT = new IDLAction("Insert");
	public final static IDLAction CHANGE = new IDLAction("Change");
	public final static IDLAction CHANGE_MULTIPLE = new IDLAction("ChangeMultiple");
	public final static IDLAction MOVE = new IDLAction("Move");
	public final static IDLAction DELETE = new IDLAction("Delete");

	private String action = null;
	
	@Override
	public String toString() {
		return action;
	}

	/**
	 * Maps an exact, case-sensitive name back to its shared instance; any other name throws
	 * UnsupportedOperationException carrying that name.
	 */
	public static IDLAction get(String action) {
		if (action.equals(INSERT.toString())) {
			return INSERT;
		} else if (action.equals(CHANGE.toString())) {
			return CHANGE;
		} else if (action.equals(CHANGE_MULTIPLE.toString())) {
			return CHANGE_MULTIPLE;
		} else if (action.equals(MOVE.toString())) {
			return MOVE;
		} else if (action.equals(DELETE.toString())) {
			return DELETE;
		} else {
			throw new UnsupportedOperationException(action);
		}
	}
	
	private IDLAction(String action) {
		this.action = action;
	}
}
