/*
 * Callback receiving an AmountItemHolder result or a plain text message.
 */
package unnamed;

public interface ResultListener {
  void onResult(AmountItemHolder amountItemHolder);

  void onMessage(String message);
}
