/*
 * Holds one Expression per lowercase letter, indexed by offset from 'a'.
 */
package com.evtefen.starlight;

public class VarMap
{
  // for this purpose a = 0, b = 1, etc.
  private Expression[] slots = new Expression[26];
  public void set(char name, Expression value)
  {
    slots[name - 'a'] = value;
  }
  public Expression get(char name)
  {
    // An unset letter gets a new Expression stored, so get never returns null.
    if (slots[name - 'a'] == null)
      set(name, new Expression());
    return slots[name - 'a'];
  }
}
