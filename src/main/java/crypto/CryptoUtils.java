/*
 * Declares a class in the crypto package that has no fields, constructors or methods.
 */
package crypto;

public class CryptoUtils
{
}
