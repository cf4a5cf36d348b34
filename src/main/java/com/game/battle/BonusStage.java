package com.game.battle;

import javax.microedition.lcdui.Graphics;
import com.game.engine.data.ActorTables;

import java.io.IOException;

public class BonusStage
    extends Actor {


  /**
   * tryEnterTimeline runs for behaviour type 2 only when the base update succeeds. True is returned
   * even when it fails.
   */
  @Override
  public boolean updateActor() {
    if (super.updateActor()) {
      switch (ActorTables.classType[this.classId]) {
        case 2:
          tryEnterTimeline();
          break;
      }
    }
    return true;
  }

  @Override
  public void draw(Graphics data) throws IOException {
    super.draw(data);
  }

}
