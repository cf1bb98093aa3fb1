// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.exception;

public interface ExceptionHandlerListener
{
  void exceptionOccurred(Thread thread, Throwable throwable);
}
