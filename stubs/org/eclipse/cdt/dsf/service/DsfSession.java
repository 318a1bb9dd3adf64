/*
 * Stand-in for CDT's org.eclipse.cdt.dsf.service.DsfSession, which no registry serves. This
 * plug-in only names the type.
 */
package org.eclipse.cdt.dsf.service;

public class DsfSession {
}
