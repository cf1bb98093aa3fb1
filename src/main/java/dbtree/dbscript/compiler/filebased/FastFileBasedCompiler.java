/*
 * Holds one public static configuration reference that other code sets and reads.
 */
package dbtree.dbscript.compiler.filebased;

import dbtree.configuration.DBTreeConfiguration;

public class FastFileBasedCompiler
{
  public static DBTreeConfiguration config;
}
