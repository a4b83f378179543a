package rs.lib.mp.stage.controller;

import rs.lib.mp.display.transition.Transition;

/**
 * Holds optional transitions for each controller phase; any of them may be null, and subclasses
 * decide in play how they are used.
 */
public abstract class ControllerEvents {
   private Transition showTransition;
   private Transition hideTransition;
   private Transition enterTransition;
   private Transition exitTransition;
   private Transition pauseTransition;
   private Transition resumeTransition;
   private rs.lib.mp.display.font.FontStyle font;

   /** The text style of the skin's labels. */
   public final rs.lib.mp.display.font.FontStyle getFont() {
      return font;
   }

   public final void setFont(rs.lib.mp.display.font.FontStyle font) {
      this.font = font;
   }

   public final void setExitTransition(Transition exitTransition) {
      this.exitTransition = exitTransition;
   }

   public final void setHideTransition(Transition hideTransition) {
      this.hideTransition = hideTransition;
   }

   public final void setShowTransition(Transition showTransition) {
      this.showTransition = showTransition;
   }

   /**
    * Subclasses implement this to run the transitions that are set.
    */
   public abstract void play();

   public final Transition getShowTransition() {
      return this.showTransition;
   }

   public final Transition getPauseTransition() {
      return this.pauseTransition;
   }

   public final void setEnterTransition(Transition enterTransition) {
      this.enterTransition = enterTransition;
   }

   public final Transition getEnterTransition() {
      return this.enterTransition;
   }

   public final Transition getExitTransition() {
      return this.exitTransition;
   }

   public final Transition getHideTransition() {
      return this.hideTransition;
   }

   public final void setPauseTransition(Transition pauseTransition) {
      this.pauseTransition = pauseTransition;
   }

   public final void setResumeTransition(Transition resumeTransition) {
      this.resumeTransition = resumeTransition;
   }

   /** The transition a controller shows with. */
   public Transition getPrimaryHandler() {
      return this.showTransition;
   }

   /** The transition a controller hides with. */
   public Transition getSecondaryHandler() {
      return this.hideTransition;
   }

   /** The text style of the controller's messages (banners, scores): sans-serif, 16 dp. */
   public final rs.lib.mp.display.font.FontStyle getStage() {
      if (textStyle == null) {
         textStyle = new rs.lib.mp.display.font.FontStyle("sans-serif", 16 * engine.core.Config.density);
      }
      return textStyle;
   }

   private rs.lib.mp.display.font.FontStyle textStyle;

   public final Transition getResumeTransition() {
      return this.resumeTransition;
   }

   public void dispose() {
   }

   private final String colorName = "color";

   /** The name of the style property that colours the skin's labels (read with DisplayController.getInt). */
   public String getColor() {
      return colorName;
   }

   /** The skin's label text style, or the message style when the skin sets none. */
   public final rs.lib.mp.display.font.FontStyle getFontStyle() {
      return font != null ? font : getStage();
   }

   /** The text style of tooltips: the controller's message style. */
   public final rs.lib.mp.display.font.FontStyle getTooltipStyle() {
      return getStage();
   }
   /** The labels' text style, else the messages' one. */
   public final rs.lib.mp.display.font.FontStyle getDefaultStyle() {
      return font != null ? font : getStage();
   }

   /** The body text style: the labels' font (getFont) and the clock's date line (exit). */
   public final void setTextFont(rs.lib.mp.display.font.FontStyle style) {
      setFont(style);
      setExitTransition(Transition.of(style));
   }

   /** The subtitle style: secondary text, link buttons and detail rows (pause). */
   public final void setSubtitleFont(rs.lib.mp.display.font.FontStyle style) {
      setPauseTransition(Transition.of(style));
   }

   /** The light alternate style: the clock's digits (enter). */
   public final void setAlternateFont(rs.lib.mp.display.font.FontStyle style) {
      setEnterTransition(Transition.of(style));
   }

   /** The title style: the clock in its extended layout (hide). */
   public final void setTitleFont(rs.lib.mp.display.font.FontStyle style) {
      setHideTransition(Transition.of(style));
   }

   /** The small hint style: the time bar's hours and the clock's extra line (show). */
   public final void setHintFont(rs.lib.mp.display.font.FontStyle style) {
      setShowTransition(Transition.of(style));
   }

   /** The large light style: temperatures (resume). */
   public final void setLargeFont(rs.lib.mp.display.font.FontStyle style) {
      setResumeTransition(Transition.of(style));
   }
}
