/**
 * Unchecked exception that adds no fields, messages or constructors to RuntimeException.
 */
public class ExceptionC extends RuntimeException
{
}
