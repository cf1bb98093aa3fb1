package dbtree.script;

/**
 * The variables a notebook's commands share.
 */
public class VariableStore
{
}
