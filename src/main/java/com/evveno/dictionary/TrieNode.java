/*
 * Holds one trie node: an id, a Token value and a fixed-size array of children. setChild and
 * getChild touch only indexes 0 to childCount - 1, returning false or null for any other index.
 */
package com.evveno.dictionary;

/**
 *  A node of a trie.
 */
public class TrieNode
{
  public int id;

  /**
   * Number of child nodes.
   */
  public int childCount;
  public Token value;
  public TrieNode [] children;

  public TrieNode()
  {
    this.id = 0;
    this.value = null;
    this.children = null;
  }

  public int getId()
  {
    return id;
  }

  public Token getValue()
  {
    return value;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setValue(Token token)
  {
    this.value = token;
  }

  /**
   * Must come before setChild. A count of zero or less leaves children null and rejects every
   * index, and calling this again replaces the array, dropping earlier children.
   */
  public void setChildCount(int count)
  {
    childCount = count;
    if (count > 0)
    {
      children = new TrieNode[count];
    } // if
  } // setChildCount

  public boolean setChild(int index, TrieNode child)
  {
    boolean result = false;
    if (index >= 0)
    {
      if (index < childCount)
      {
        children[index] = child;
        result = true;
      } // if
    } // if
    return result;
  } // setChild

  public TrieNode getChild(int index)
  {
    TrieNode child = null;
    if (index >= 0)
    {
      if (index < childCount)
      {
        child = children[index];
      } // if
    } // if
    return child;
  } // getChild

  public int getChildCount()
  {
    return childCount;
  } // getChildCount
} // TrieNode
