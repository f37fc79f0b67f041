/*
 * Imports a local Windows directory into the repository under a new package name and prints the
 * resulting revision.
 */
package com.fentavio.svn;

import org.tmatesoft.svn.core.SVNException;

public class SVNtest {

	public static void main(String[] args) throws SVNException {
		SVNmanager mana=new SVNmanager("http://code.taobao.org/svn", "svnuser", "<password>");
		System.out.println(mana.importPackage("d:\\tmp\\rhc-common", "rhc-common1"));
		System.out.println("fsd");
	}

}
