/*
 * Returns the same object from every get call and passes it with the scope to Recorder.record each
 * time.
 */
package unnamed;

public final class ConstantProvider implements Provider {
    
    private final Object value;
    public ConstantProvider(Object value) {
        this.value = value;
    }
    
    @Override
    public final Object get(Scope scope) {
        Object value = this.value;
        Recorder.record(value, scope);
        return value;
    }
    
}
