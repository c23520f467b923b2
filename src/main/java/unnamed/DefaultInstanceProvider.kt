package unnamed

/**
 * Hands out DocumentRepository.Holder.repository each time get is called.
 */
object DefaultInstanceProvider : AbstractLambda<DocumentRepository>(0), Supplier<DocumentRepository> {
    override fun get(): DocumentRepository = DocumentRepository.Holder.repository
}
