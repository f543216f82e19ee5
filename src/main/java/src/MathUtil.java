/*
 * Approximates the arctangent using only arithmetic. The sign is folded out first, and any value
 * above 1 is replaced by its reciprocal. The loop then shrinks the value below a small threshold,
 * and a rational polynomial is applied. The reductions are undone in reverse order: the angle
 * added per step, then the reciprocal, then the sign.
 */
package src;

// Math helpers
public final class MathUtil {
    
    /**
     * Approximate arctangent.
     * @param x input value
     * @return arctangent of x
     */
    public static double atan(double x) {
        boolean negative = false;
        boolean inverted = false;
        
        int steps = 0;
        double temp;
        double squared;
        
        if (x < 0.0) {
            x = -x;
            negative = true;
        }
        
        if (x > 1.0) {
            x = 1.0 / x;
            inverted = true;
        }
        
        while (x > 0.2617993877991494) {
            steps++;
            temp = x * 1.7320508075688772;
            x = (temp - 1.0) * (1.0 / (x + 1.7320508075688772));
        }
        
        squared = x * x;
        
        // The polynomial only holds for the small reduced x left by the loop.
        double result = ((0.55913709 / (squared + 1.4087812)) + 0.60310579 - squared * 0.05160454) * x;
        
        while (steps > 0) {
            result += 0.5235987755982988;  // M_PI/6
            steps--;
        }
        
        if (inverted) {
            result = 1.5707963267948966 - result;  // M_PI/2
        }
        
        if (negative) {
            result = -result;
        }
        
        return result;
    }
}
