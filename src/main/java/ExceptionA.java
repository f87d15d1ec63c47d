/**
 * Unchecked exception that adds no fields, messages or constructors to RuntimeException.
 */
public class ExceptionA extends RuntimeException
{
}
