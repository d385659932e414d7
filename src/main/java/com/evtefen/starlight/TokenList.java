package com.evtefen.starlight;

/**
 * Node of a doubly-linked list of tokens
 */
class TokenList {
  public enum TokenType { TREE, FUNCTION, PUNCTUATION }
  public TokenType type;
  TokenList next = null;
  TokenList prev = null;
  private Expression tree;
  private MathFunction function;
  private ExpressionParser.Punctuation punctuation;

  /**
   * Create a token of the specified type
   */
  TokenList(Expression tree) {
    type = TokenType.TREE;
    setTree(tree);
  }

  TokenList(MathFunction function) {
    type = TokenType.FUNCTION;
    setFunction(function);
  }

  TokenList(ExpressionParser.Punctuation punctuation) {
    type = TokenType.PUNCTUATION;
    setPunctuation(punctuation);
  }

  /**
   * Get the tree stored
   *
   * @return tree if stored, else throw TagException
   */
  public Expression getTree() {
    if (type != TokenType.TREE) {
      throw new TagException();
    }
    return tree;
  }

  /**
   * Store the tree expression into a token, changing the token type if necessary
   */
  public void setTree(Expression t) {
    // Switching type leaves the prev payload field set, but the getters only return the
    // payload matching the current type.
    if (type == TokenType.TREE) {
      tree = t;
    } else {
      type = TokenType.TREE;
      tree = t;
    }
  }

  /**
   * Get the function stored
   *
   * @return function if stored, else throw TagException
   */
  public MathFunction getFunction() {
    if (type != TokenType.FUNCTION) {
      throw new TagException();
    }
    return function;
  }

  /**
   * Store the function into a token, changing the token type if necessary
   */
  public void setFunction(MathFunction f) {
    if (type == TokenType.FUNCTION) {
      function = f;
    } else {
      type = TokenType.FUNCTION;
      function = f;
    }
  }

  /**
   * Get the punctuation stored
   *
   * @return punctuation if stored, else throw TagException
   */
  public ExpressionParser.Punctuation getPunctuation() {
    if (type != TokenType.PUNCTUATION) {
      throw new TagException();
    }
    return punctuation;
  }

  /**
   * Store the punctuation into a token, changing the token type if necessary
   *
   * @param p Punctuation to store
   */
  public void setPunctuation(ExpressionParser.Punctuation p) {
    if (type == TokenType.PUNCTUATION) {
      punctuation = p;
    } else {
      type = TokenType.PUNCTUATION;
      punctuation = p;
    }
  }

  /**
   * Add a token to a doubly-linked list after this one
   *
   * @return the token
   */
  public TokenList insertAfter(TokenList token) {
    if (next == null) {
      this.next = token;
      token.prev = this;
    } else {
      // The old follower is relinked before this.next is overwritten, since next still names it at
      // this point.
      next.prev = token;
      token.next = next;
      this.next = token;
      token.prev = this;
    }
    return token;
  }

  @Override
  public String toString() {
    switch (type) {
      case TREE:
        return getTree().toString();
      case FUNCTION:
        return getFunction().getSymbol();
      case PUNCTUATION:
        return getPunctuation().toString();
      default:
        return "";
    }
  }

  /**
   * Unlink this token from the list
   *
   * @return the token that followed this one
   */
  public TokenList remove() {
    // prev must be non-null, so the head token cannot be removed this way. The removed token
    // keeps its own links.
    prev.next = next;
    if (next != null) {
      next.prev = prev;
    }
    return next;
  }

  /**
   * Link the prev token to the given one in place of this token
   *
   * @return the given token
   */
  public TokenList replaceWith(TokenList token) {
    // token's next link is left as is, so token must already carry the rest of the list. Passing
    // null ends the list at prev.
    prev.next = token;
    if (token != null) {
      token.prev = prev;
    }
    return token;
  }

  /**
   * Unchecked, and thrown by a getter when the token holds a different payload type.
   */
  public class TagException extends RuntimeException { }
}
