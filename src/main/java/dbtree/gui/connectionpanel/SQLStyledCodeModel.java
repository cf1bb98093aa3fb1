/*
 * Answers keyword checks for the styled code pane from a fixed set of lowercase SQL words.
 */
package dbtree.gui.connectionpanel;

import camfucius.gui.styledcodepane.StyledCodeModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Names the SQL keywords for the StyledCodePane.
 */
public class SQLStyledCodeModel implements StyledCodeModel
{
  /**
   * Entries must stay lowercase to match the lowercased lookup; aggregate names such as count and
   * max are treated as keywords too.
   */
  static final Set KEYWORDS = new HashSet(Arrays.asList(new String[]{
    "select", "from", "where", "and", "or", "not", "in", "is", "null", "like", "between",
    "exists", "as", "on", "join", "inner", "outer", "left", "right", "full", "cross",
    "group", "by", "order", "having", "asc", "desc", "distinct", "union", "all", "limit",
    "insert", "into", "values", "update", "set", "delete", "create", "alter", "drop",
    "table", "view", "index", "primary", "foreign", "key", "references", "unique",
    "default", "constraint", "check", "grant", "revoke", "commit", "rollback", "case",
    "when", "then", "else", "end", "count", "sum", "min", "max", "avg"}));

  public boolean isKeyword(String word)
  {
    // Lowercasing makes the check case-insensitive, so SELECT, Select and select all match; a null
    // word throws NullPointerException.
    return KEYWORDS.contains(word.toLowerCase());
  }
}
