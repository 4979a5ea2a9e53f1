/*
 * Extends PrintWriter, with autoflush on, so that text is indented by one tab per tabLevel.
 * Indentation is deferred: each println only marks that a new line began, and the next print
 * writes the tabs before its text. tab and untab change the depth, and untab never goes below
 * zero. The first line is never indented, since mustIndent starts false.
 */
package com.zallador.entirex.corba.rpc;

public class PrettyWriter extends java.io.PrintWriter {

	private int tabLevel = 0;
	private boolean mustIndent = false;

public PrettyWriter(java.io.OutputStream out) {
	super(out, true);
}
public PrettyWriter(java.io.Writer out) {
	super(out, true);
}
// Add the indentation to the text where applicable
void indent() {
	if (mustIndent) {
		mustIndent = false;
		for (int i = 0; i < tabLevel; ++i) {
			super.print('\t');
		}
	}
}
private void onNewLine() {
	mustIndent = true;
}
public void print(char c) {
	// A lone newline char goes through println, so the line after it is indented as well.
	if (c == '\n') {
		println();
	} else {
		indent();
		super.print(c);
	}
}

public void print(double d) {
	indent(); super.print(d);
}

public void print(float f) {
	indent(); super.print(f);
}

public void print(int i) {
	indent(); super.print(i);
}

public void print(long l) {
	indent(); super.print(l);
}

public void print(Object o) {
	indent(); super.print(o);
}


public void print(String s) {
	indent(); super.print(s);
}


public void print(boolean b) {
	indent(); super.print(b);
}
public void print(char[] s) {
	indent(); super.print(s);
}
public void println() {
	super.println();
	onNewLine();
}
public void println(char c) {
	indent(); super.println(c);
	onNewLine();
}
public void println(double d) {
	indent(); super.println(d);
	onNewLine();
}
public void println(float f) {
	indent(); super.println(f);
	onNewLine();
}
public void println(int i) {
	indent(); super.println(i);
	onNewLine();
}
public void println(long l) {
	indent(); super.println(l);
	onNewLine();
}
public void println(Object o) {
	indent(); super.println(o);
	onNewLine();
}

public void println(String s) {
	indent(); super.println(s);
	onNewLine();
}
public void println(boolean b) {
	indent(); super.println(b);
	onNewLine();
}

public void println(char[] s) {
	indent(); super.println(s);
	onNewLine();
}

/**
 * Writes the text without indentation but still marks the next line for indenting.
 */
public void println_(String s) {
	super.println(s);
	onNewLine();
}

public void tab() {
	tabLevel++;
}
/**
 * At depth zero an extra untab is ignored.
 */
public void untab() {
	if (tabLevel != 0) {
		tabLevel--;
	}
}
}
