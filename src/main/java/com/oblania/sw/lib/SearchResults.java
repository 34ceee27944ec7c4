package com.oblania.sw.lib;

/** Holds one search result. */
public class SearchResults {
  /**
   * GamePic is 0 until set; the strings start empty rather than null.
   */
  private int GamePic;
  private String name = "";
  private String GameDesc = "";
  private String GameLink = "";

  /** Add the name of the search results. */
  public void setGameName(String GameName) {
    name = GameName;
  }
  /** Get the name of the search results. */
  public String getGameName() {
    return name;
  }

  /** Add the searched item's description. */
  public void setGameDesc(String GameDesc) {
    this.GameDesc = GameDesc;
  }

  /** Get the searched item's description. */
  public String getGameDesc() {
    return GameDesc;
  }

  /** Add the searched item's link. */
  public void setGameLink(String GameLink) {
    this.GameLink = GameLink;
  }

  /** Get the searched item's link. */
  public String getGameLink() {
    return GameLink;
  }

  /** Add the searched item's GamePic. */
  public void setGamePic(int GamePic) {
    this.GamePic = GamePic;
  }

  /** Get the searched item's GamePic. */
  public int getGamePic() {
    return GamePic;
  }

}
